// Stand-in for the maker's messaging library (not served): the mail routing names.
package fr.aquasys.rabbitmq.api.constant

object MailRouting {
  final val MAIL_RPC = "mail.rpc"
  final val MAIL_EXCHANGE = "mail.exchange"
  final val MAIL_SUPPORT_SEND = "mail.support.send"
  final val MAIL_ADMIN_SEND = "mail.admin.send"
  final val MAIL_TOPIC = "mail.topic"
  final val MAIL_SEND = "mail.send"
}
