/*
 * Computes longest-common-subsequence data for two arrays, using an equality test the caller
 * supplies. buildLcsMatrix fills the dynamic-programming table. The search functions take that
 * table as input, so it must come from the same l1, l2 and compare. They walk it recursively,
 * extending a chain at each matching cell whose value is one more than the last, and
 * longestIndexSequence keeps the longest chain.
 */
package app.diff.lcs

object CommonSubsequence {

    // Length of the longest common subsequence, read from the last cell of the matrix
    fun <T> longestLength(l1: Array<T>, l2: Array<T>, compare: (T, T) -> Boolean): Int {
        // A new table is built on each call; when either array is empty every cell is zero, so the
        // result is 0.
        return buildLcsMatrix(l1, l2, compare).last().last()
    }

    // Collects every chain of matching positions whose matrix values run num, num + 1, ...;
    // each chain holds indices into l1 when isFirstIndex is set, else indices into l2
    fun <T> findIndexSequences(
        l1: Array<T>,
        l2: Array<T>,
        compare: (T, T) -> Boolean,
        matrix: Array<IntArray>,
        isFirstIndex: Boolean = true,
        num: Int = 1,
        startI: Int = 1,
        startJ: Int = 1
    ): ArrayList<ArrayList<Int>> {
        val list = ArrayList<ArrayList<Int>>()
        for (i in startI..matrix.lastIndex) {
            for (j in startJ..matrix[i].lastIndex) {
                if (matrix[i][j] == num) {
                    if (compare(l1[i-1], l2[j-1])) {
                        // Recursing from the cell below and to the right makes each chain rise
                        // strictly in both arrays.
                        val n = findIndexSequences(l1, l2, compare, matrix, isFirstIndex, num + 1, i + 1, j + 1)
                        // Chains that differ only in the other array's positions give equal lists,
                        // so the result can hold duplicates.
                        val index = if(isFirstIndex) i-1 else j-1
                        for (list2 in n) {
                            list2.add(0, index)
                            list.add(list2)
                        }
                        // Nothing longer follows this match, so it ends a chain of its own, which
                        // callers up the recursion prefix.
                        if(n.isEmpty()) {
                            list.add(arrayListOf(index))
                        }
                    }
                }
            }
        }
        return list
    }

    // Same walk as findIndexSequences, but collects the matching elements of l1
    fun <T> findSequences(
        l1: Array<T>,
        l2: Array<T>,
        compare: (T, T) -> Boolean,
        matrix: Array<IntArray>,
        num: Int = 1,
        startI: Int = 1,
        startJ: Int = 1
    ): ArrayList<ArrayList<T>> {
        val list = ArrayList<ArrayList<T>>()
        for (i in startI..matrix.lastIndex) {
            for (j in startJ..matrix[i].lastIndex) {
                if (matrix[i][j] == num) {
                    if (compare(l1[i-1], l2[j-1])) {
                        val n = findSequences(l1, l2, compare, matrix,num+1,i+1,j+1)
                        val v1 = l1[i-1]
                        for (v2 in n) {
                            v2.add(0, v1)
                            list.add(v2)
                        }
                        if(n.isEmpty()) {
                            list.add(arrayListOf(v1))
                        }
                    }
                }
            }
        }
        return list
    }

    // Standard LCS dynamic-programming table; row 0 and column 0 stay zero
    fun <T> buildLcsMatrix(l1: Array<T>, l2: Array<T>, compare: (T, T) -> Boolean): Array<IntArray> {
        val matrix = Array(l1.size+1){IntArray(size = l2.size+1)}
        for (i in 1 .. matrix.lastIndex) {
            for (j in 1..matrix[i].lastIndex) {
                if (compare(l1[i-1], l2[j-1])) {
                    // Example: l1 = [a, b] and l2 = [b, a] give row 1 as 0, 1 and row 2 as 1, 1,
                    // so longestLength is 1.
                    matrix[i][j] = matrix[i-1][j-1] + 1
                } else {
                    matrix[i][j] = maxOf(matrix[i][j-1], matrix[i-1][j])
                }
            }
        }
        return matrix
    }

    /**
     * Returns the first longest chain from findIndexSequences; for that example the chains are [0]
     * and [1], so it returns [0].
     */
    fun <T> longestIndexSequence(
        l1: Array<T>,
        l2: Array<T>,
        compare: (T, T) -> Boolean,
        matrix: Array<IntArray>,
        isFirstIndex: Boolean = true,
        num: Int = 1,
        startI: Int = 1,
        startJ: Int = 1
    ): ArrayList<Int> {
        var list = ArrayList<Int>()
        findIndexSequences(l1, l2, compare, matrix, isFirstIndex, num, startI, startJ).forEach {
            // The strict comparison keeps the earlier chain on ties, and with no matches the empty
            // list is returned.
            if (it.size > list.size) {
                list = it
            }
        }
        return list
    }
}
