package dao
import java.sql.Connection
import javax.inject.Inject

import anorm._
import anorm.SqlParser.scalar
import play.api.db.Database

/**
  * Implementation of sieau parameters DAO
  *
  */
class AnormSieauParametersDao @Inject() (implicit database: Database) extends SieauParametersDao {

  /**
    * Get the value of the parameter for MAIL module
    * @param parameter Name of the parameter
    * @return Value of the parameter if exists
    */
  def get(parameter: String): Option[String] = database.withConnection { implicit c =>
    // The connection opened here is passed implicitly to getWC and released afterwards.
    getWC(parameter)
  }

  /**
    * Get the value of the parameter for MAIL module with a specific connection
    *
    * @param parameter  Name of the parameter
    * @param c          Connection to the database
    * @return Value of the parameter if exists
    */
  override def getWC(parameter: String)(implicit c: Connection): Option[String] = {
    // The parameter is bound, not concatenated; singleOpt gives None when no row matches and
    // throws when several rows match.
    SQL"select valeur from parametres where identifiant=$parameter and module='MAIL'".as(scalar[String].singleOpt)
  }
}
