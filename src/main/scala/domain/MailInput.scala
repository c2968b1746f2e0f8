/*
 * Holds a mail request, decoded from JSON by the implicit Reads in its companion.
 */
package domain

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

case class MailInput(message: String, subject: String, from: String, to: String, isHtml: Option[Boolean], attach: Option[String])

object MailInput {
  /**
   * A missing or null isHtml or attach gives None; a missing required string fails the read.
   */
  implicit val reads: Reads[MailInput] = (
    (JsPath \ "message").read[String] and
      (JsPath \ "subject").read[String] and
      (JsPath \ "from").read[String] and
      (JsPath \ "to").read[String] and
      (JsPath \ "isHtml").readNullable[Boolean] and
      (JsPath \ "attach").readNullable[String]
    ) (MailInput.apply _)
}
