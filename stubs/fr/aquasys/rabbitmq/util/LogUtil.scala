// Stand-in for the maker's messaging library (not served): log lines to the console.
package fr.aquasys.rabbitmq.util

import play.api.Logger

class LogUtil {
  private val logger = Logger("mail")

  def info(message: String): Unit = logger.info(message)

  def error(message: String): Unit = logger.error(message)
}
