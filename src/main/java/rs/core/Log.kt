/*
 * Both helpers print one line to standard output; log just forwards to p.
 */
package rs.core

fun p(msg: String) = println(msg)

fun log(msg: String) = p(msg)
