import controllers.MailService
import play.api.inject.bind
import play.api.inject.guice.GuiceApplicationBuilder

/**
 * Starts the mail service: the injector builds MailService, whose RPC and topic consumers run
 * until the process is stopped.
 */
object Main {
  def application() = new GuiceApplicationBuilder().bindings(bind[MailService].toSelf.eagerly()).build()

  def main(args: Array[String]): Unit = application()
}
