/*
 * Holds the database a migration runs against, as an untyped reference.
 */
package database

class MigrationHost(@JvmField val database: Any)
