// Stand-in for the maker's messaging library (not served): RPC consumer on the RabbitMQ server on localhost.
package fr.aquasys.rabbitmq.api

import com.rabbitmq.client.{AMQP, ConnectionFactory, Delivery}
import play.api.libs.json.{JsValue, Json}

trait RPC {
  def initRPC(): (String, String, Seq[(JsValue => String, String, Option[Class[_]])])

  {
    val (queue, exchange, routes) = initRPC()
    val handlers = routes.map(route => route._2 -> route._1).toMap
    val channel = RPC.connection.createChannel()
    channel.exchangeDeclare(exchange, "direct")
    channel.queueDeclare(queue, false, false, false, null)
    routes.foreach(route => channel.queueBind(queue, exchange, route._2))
    channel.basicConsume(queue, true, (_: String, delivery: Delivery) => {
      val reply = handlers(delivery.getEnvelope.getRoutingKey)(Json.parse(delivery.getBody))
      val properties = new AMQP.BasicProperties.Builder().correlationId(delivery.getProperties.getCorrelationId).build()
      channel.basicPublish("", delivery.getProperties.getReplyTo, properties, reply.getBytes("UTF-8"))
    }, (_: String) => ())
  }
}

object RPC {
  lazy val connection = new ConnectionFactory().newConnection()
}
