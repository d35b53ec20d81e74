package com.philips.dictation.speechlive.util

/**
 * Find byte subsequence using the Knuth-Morris-Pratt algorithm.
 */
object KmpByteSequenceSearch {

    /**
     * Returns the index of the first match or -1; an empty pattern makes pattern[j] throw on
     * nonempty data. Example: data 1,2,1,2,3 with pattern 1,2,3 returns 2.
     */
    fun indexOf(data: ByteArray, pattern: ByteArray): Int {
        val failure = computeFailure(pattern)
        var j = 0

        for (i in data.indices) {
            // On a mismatch, fall back to the longest proper prefix that is also a suffix instead
            // of rescanning data.
            while (j > 0 && pattern[j] != data[i]) {
                j = failure[j - 1]
            }
            if (pattern[j] == data[i]) {
                j++
            }
            if (j == pattern.size) {
                return i - pattern.size + 1
            }
        }

        return -1
    }

    /**
     * Computes the failure function using a boot-strapping process,
     * where the word being searched for is used to search for itself.
     */
    private fun computeFailure(word: ByteArray): IntArray {
        val failure = IntArray(word.size)
        var j = 0
        for (i in 1 until word.size) {
            while (j > 0 && word[j] != word[i]) {
                j = failure[j - 1]
            }
            if (word[j] == word[i]) {
                j++
            }
            // failure[i] is the length of the longest proper prefix of word[0..i] that is also its
            // suffix; for 1,2,1,2 it is 0,0,1,2.
            failure[i] = j
        }

        return failure
    }

}
