/*
 * Exposes mail sending over RabbitMQ by routing incoming messages to MailController. initRPC
 * registers two request/reply handlers, support mail and admin mail, each returning the
 * controller's String result. initTopic forwards topic messages keyed MAIL_SEND to send.
 */
package controllers

import javax.inject.{ Inject, Singleton }

import fr.aquasys.rabbitmq.api.constant.MailRouting
import fr.aquasys.rabbitmq.api.{ RPC, Topic }
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.JsValue

@Singleton
class MailService @Inject()(mailController: MailController,
                            logUtil: LogUtil) extends RPC with Topic {
  override def initRPC(): (String, String, Seq[(JsValue => String, String, Option[Class[_]])]) = (MailRouting.MAIL_RPC, MailRouting.MAIL_EXCHANGE, Seq(
    ((x: JsValue) => mailController.sendMailSupport(x), MailRouting.MAIL_SUPPORT_SEND, Some(domain.MailInput.reads.getClass)),
    ((x: JsValue) => mailController.sendMailAdmin(x), MailRouting.MAIL_ADMIN_SEND, Some(domain.MailInput.reads.getClass))
  ))

  override def initTopic(): (String, (String, JsValue) => Unit) = (MailRouting.MAIL_TOPIC, (routingKey: String, message: JsValue) => {
    routingKey match {
      case MailRouting.MAIL_SEND => mailController.send(message)
      // Catch-all case: an unknown routing key is logged rather than throwing a MatchError.
      case key: String => logUtil.error("Bad routing key : " + key)
    }
  })
}
