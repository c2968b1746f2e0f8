/*
 * Turns JSON mail requests into SMTP sends. Each public entry point calls sendMail, which
 * validates the JSON as a MailInput and builds either a plain Text body or a Multipart body (HTML
 * or text, plus an optional file attachment). It passes that body to Mail.send with the login,
 * host, port and password read from SieauParametersDao. Valid input yields a fixed JSON result
 * string, and invalid input yields the JsError JSON, which is also logged.
 */
package controllers

import java.io.File
import javax.inject.{ Inject, Singleton }

import courier.{ Multipart, Text }
import dao.SieauParametersDao
import domain.MailInput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{ JsError, JsSuccess, JsValue, Json }
import utils.Mail

@Singleton
class MailController @Inject()(sieauParametersDao: SieauParametersDao,
                               implicit val logUtil: LogUtil) {

  def sendMailSupport(json: JsValue): String = sendMail(json)

  def sendMailAdmin(json: JsValue): String = sendMail(json)

  /**
   * The Unit result drops the reply text, but sendMail has already logged any validation errors.
   */
  def send(json: JsValue): Unit = sendMail(json)

  /**
   * Sends the mail with the SMTP settings of the parametres table, or logs and returns the
   * validation errors when the input is not a MailInput.
   */
  private def sendMail(json: JsValue): String = json.validate[MailInput] match {
    case JsSuccess(input, _) =>
      // An isHtml that is absent or false gives plain text.
      val html = input.isHtml.contains(true)
      // An attachment forces a Multipart even for plain text: with isHtml absent and attach
      // "pom.xml", the body is a text part followed by the file.
      val content = if (html || input.attach.isDefined) {
        val body = if (html) Multipart().html(input.message) else Multipart().text(input.message)
        input.attach.fold(body)(path => body.attach(new File(path)))
      } else {
        Text(input.message)
      }
      Mail.send(input.to, input.from, input.subject, content,
        sieauParametersDao.get("login"), sieauParametersDao.get("host"),
        sieauParametersDao.get("port"), sieauParametersDao.get("password"))
      // This string is fixed, so it says nothing about whether the SMTP server accepted the mail.
      Json.obj("result" -> "mail handed to SMTP").toString
    case errors: JsError =>
      val message = JsError.toJson(errors).toString
      logUtil.error(message)
      message
  }
}
