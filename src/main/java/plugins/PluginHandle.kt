/*
 * Declares an empty class with no fields or behavior.
 */
package plugins

class PluginHandle
