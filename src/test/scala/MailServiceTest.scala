/*
 * Tests MailService against an in-process GreenMail SMTP server rather than a real mail host. The
 * companion object builds the application once and rewrites the parametres table so that the MAIL
 * host and port point at GreenMail's test port. Each test starts its own GreenMail, calls the
 * handler functions returned by initRPC or initTopic directly, and then inspects the messages
 * GreenMail received.
 */
import javax.mail.internet.MimeMultipart

import anorm._
import com.icegreen.greenmail.util.{ GreenMail, ServerSetupTest }
import controllers.MailService
import dao.SieauParametersDao
import fr.aquasys.rabbitmq.api.constant.MailRouting
import org.junit.Assert._
import org.junit.{ After, AfterClass, Before, BeforeClass, Test }
import play.api.Application
import play.api.db.Database
import play.api.libs.json.{ JsObject, Json }

class MailServiceTest {
  import MailServiceTest._

  /**
   * JUnit makes a new instance per test method, so each test gets a fresh server with an empty
   * mailbox.
   */
  private val greenMail = new GreenMail(ServerSetupTest.SMTP)

  @Before def startSmtp(): Unit = greenMail.start()

  @After def stopSmtp(): Unit = greenMail.stop()

  /**
   * The semicolon-separated "to" is expected to reach two recipients, as the first test checks.
   */
  private val mail = Json.obj("message" -> "Bonjour", "subject" -> "Sujet", "from" -> "service@localhost", "to" -> "alice@localhost;bob@localhost")

  /**
   * Picks, from the third element of initRPC, the handler whose routing key matches; .get throws
   * if no route has that key.
   */
  private def rpc(routingKey: String) = service.initRPC()._3.find(_._2 == routingKey).get._1

  /**
   * The routing key is passed straight to the topic handler, so the handler itself decides which
   * keys it acts on.
   */
  private def topic(routingKey: String, message: JsObject) = service.initTopic()._2(routingKey, message)

  /** Waits for one SMTP delivery, which GreenMail stores once for each recipient. */
  private def received = {
    // Fails the test unless at least one message arrives within 5000 ms.
    assertTrue(greenMail.waitForIncomingEmail(5000, 1))
    greenMail.getReceivedMessages
  }

  @Test def supportRpcDeliversToEachRecipient(): Unit = {
    assertEquals("""{"result":"mail handed to SMTP"}""", rpc(MailRouting.MAIL_SUPPORT_SEND)(mail))
    val messages = received
    // One SMTP send to two recipients gives two stored copies.
    assertEquals(2, messages.length)
    messages.foreach { message =>
      assertEquals("Sujet", message.getSubject)
      assertEquals("service@localhost", message.getFrom.head.toString)
      assertEquals(Seq("alice@localhost", "bob@localhost"), message.getAllRecipients.map(_.toString).toSeq)
    }
  }

  @Test def adminRpcDeliversHtmlWithAttachment(): Unit = {
    // "pom.xml" is resolved against the working directory, so this test needs to run from the
    // project root.
    rpc(MailRouting.MAIL_ADMIN_SEND)(mail ++ Json.obj("message" -> "<b>Bonjour</b>", "isHtml" -> true, "attach" -> "pom.xml"))
    val parts = received.head.getContent.asInstanceOf[MimeMultipart]
    assertTrue(parts.getBodyPart(0).isMimeType("text/html"))
    assertEquals("<b>Bonjour</b>", parts.getBodyPart(0).getContent)
    assertEquals("pom.xml", parts.getBodyPart(1).getFileName)
  }

  @Test def topicSendDelivers(): Unit = {
    topic(MailRouting.MAIL_SEND, mail)
    assertEquals("Sujet", received.head.getSubject)
  }

  @Test def invalidInputOrRoutingKeySendsNothing(): Unit = {
    // Removing "to" makes validation fail, and the reply is the JsError JSON naming the missing
    // path.
    assertTrue(rpc(MailRouting.MAIL_SUPPORT_SEND)(mail - "to").contains("error.path.missing"))
    topic(MailRouting.MAIL_SEND, mail - "subject")
    topic("mail.other", mail)
    // This single one-second wait covers all three calls above, none of which may deliver
    // anything.
    assertFalse(greenMail.waitForIncomingEmail(1000, 1))
  }

  @Test def parametersAreReadFromMailModuleOnly(): Unit = {
    val parameters = application.injector.instanceOf[SieauParametersDao]
    assertEquals(Some("localhost"), parameters.get("host"))
    // The login row belongs to module OTHER, so a None here shows the lookup is limited to MAIL
    // rows.
    assertEquals(None, parameters.get("login"))
  }
}

object MailServiceTest {
  /**
   * Shared by all tests; set once in start and stopped in stop.
   */
  private var application: Application = _
  private var service: MailService = _

  @BeforeClass def start(): Unit = {
    application = Main.application()
    service = application.injector.instanceOf[MailService]
    application.injector.instanceOf[Database].withConnection { implicit c =>
      // Clears the table so that only the three rows below exist.
      SQL"delete from parametres".execute()
      // The port comes from GreenMail's test setup to match the server each test starts; no
      // password row is inserted.
      SQL"insert into parametres values ('host', 'localhost', 'MAIL'), ('port', ${ServerSetupTest.SMTP.getPort.toString}, 'MAIL'), ('login', 'other', 'OTHER')".execute()
    }
  }

  @AfterClass def stop(): Unit = application.stop()
}
