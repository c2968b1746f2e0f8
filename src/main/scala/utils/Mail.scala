/*
 * Sends email over SMTP through the courier library, taking server settings from explicit options
 * or else from environment variables. The String overload wraps the body in Text and delegates to
 * the Content overload. That overload builds a mailer, sends one envelope to every
 * semicolon-separated recipient and returns without waiting, since delivery runs on the global
 * execution context. On failure it rebuilds the message as a MimeMessage and retries over an smtps
 * transport.
 */
package utils

import javax.mail.{Message, Address}
import javax.mail.internet.MimeMessage

import courier._
import fr.aquasys.rabbitmq.util.LogUtil

import scala.concurrent.ExecutionContext.Implicits.global

object Mail {

  /**
   * Lets a String become an InternetAddress, either as a local part joined to a domain or parsed
   * whole by addr.
   */
  implicit class addr(name: String) {
    def `@`(domain: String) = new javax.mail.internet.InternetAddress(s"$name@$domain")
    def at = `@` _
    def addr = new javax.mail.internet.InternetAddress(name)
  }

  def send(to : String, from : String, subject : String, content: String,
           defaultLogin: Option[String], defaultHost: Option[String],
           defaultPort: Option[String], defaultPassword: Option[String])(implicit logUtil : LogUtil) {
    send(to, from, subject, Text(content), defaultLogin, defaultHost, defaultPort, defaultPassword)
  }

  def send(to : String, from : String, subject : String, myContent : Content,
           defaultLogin: Option[String], defaultHost: Option[String],
           defaultPort: Option[String], defaultPassword: Option[String]) (implicit logUtil : LogUtil){

    // An explicit option wins, then the environment variable, then the literal default; a
    // non-numeric port makes toInt throw.
    val host = defaultHost.getOrElse(scala.util.Properties.envOrElse("MAIL_HOST", ""))
    val port = defaultPort.getOrElse(scala.util.Properties.envOrElse("MAIL_PORT", "25"))
    val login = defaultLogin.getOrElse(scala.util.Properties.envOrElse("MAIL_LOGIN", ""))
    val psswd = defaultPassword.getOrElse(scala.util.Properties.envOrElse("MAIL_PASSWORD", ""))

    // A non-empty login turns on authentication, STARTTLS and debug output; otherwise the mailer
    // connects without credentials.
    val mailer = if (!login.isEmpty) {
      Mailer(host, port.toInt) auth true as (login, psswd) debug true startTls true apply()
    } else {
      Mailer(host, port.toInt) apply()
    }

    mailer.session.as(
      defaultLogin.getOrElse(scala.util.Properties.envOrElse("MAIL_LOGIN", "")),
      defaultPassword.getOrElse(scala.util.Properties.envOrElse("MAIL_PASSWORD", "")))

    val f = mailer(Envelope.from(from addr)
      .to(to.split(';').map(a => addr(a) addr): _*)
      .subject(subject)
      .content(myContent)
    )

    f onSuccess { case _ => logUtil.info(s"message delivered to : $to with subject : $subject") }
    // On failure, retry the delivery through an explicit smtps transport
    f onFailure { case e =>
      try {
        val session = mailer._session
        val transport = session.getTransport("smtps")
        transport.connect(host, port.toInt, login, psswd)

        val msg = new MimeMessage(session) {
          val e = Envelope.from(from addr)
            .to(to.split(';').map(a => addr(a) addr): _*)
            .subject(subject)
            .content(myContent)

          e.subject foreach {
            case (subj, Some(charset)) => setSubject(subj, charset.name)
            case (subj, None) => setSubject(subj)
          }
          setFrom(e.from)
          e.to foreach { addRecipient(Message.RecipientType.TO, _) }
          e.cc foreach { addRecipient(Message.RecipientType.CC, _) }
          e.bcc foreach { addRecipient(Message.RecipientType.BCC, _) }
          e.replyTo foreach { a => setReplyTo(Array[Address] { a }) }
          e.headers foreach { h => addHeader(h._1, h._2) }
          // Only Text and Multipart bodies are handled when copying content.
          e.contents match {
            case Text(body, charset) => setText(body, charset.displayName)
            case mp: Multipart => setContent(mp.parts)
          }
        }

        try transport.sendMessage(msg, to.split(';').map(a => addr(a) addr))
        finally transport.close()

      }catch {
        // The logged message comes from the first delivery failure e, not from the retry exception
        // ex.
        case ex : Exception => println(ex)
          logUtil.error("An error has occured: "+ e.getMessage + " from "+from+" to " +to)
      }
    }
  }

}
