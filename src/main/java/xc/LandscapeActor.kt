/*
 * The Actor type the village uses for its actors and the tree.
 */
package xc

import rs.lib.mp.gl.actor.Actor

open class LandscapeActor : Actor()
