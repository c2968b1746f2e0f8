package dao
import java.sql.Connection

import com.google.inject.ImplementedBy

/**
  * Sieau parameters DAO used to get parameters stored in the sieau schema
  */
@ImplementedBy(classOf[AnormSieauParametersDao])
trait SieauParametersDao {

  /**
    * Get the value of the parameter for MAIL module
    * @param parameter  Name of the parameter
    * @return Value of the parameter if exists
    */
  def get(parameter: String): Option[String]

  /**
    * Get the value of the parameter for MAIL module with a specific connection
    * @param parameter  Name of the parameter
    * @param c          Connection to the database
    * @return Value of the parameter if exists
    */
  def getWC(parameter: String)(implicit c: Connection): Option[String]
}
