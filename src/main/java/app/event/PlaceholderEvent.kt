/*
 * Declares an empty event class with no fields, so its instances carry no data.
 */
package app.event

class PlaceholderEvent
