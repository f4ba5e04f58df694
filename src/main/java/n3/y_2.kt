package n3

import kotlin.random.Random

// Compiled helper: a random Int in 0 until n.
object y_2 {
    fun d(n: Int) = Random.nextInt(n)
}
