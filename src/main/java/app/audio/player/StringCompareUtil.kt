/*
 * Grades how closely a typed answer matches an expected answer, character by character. compare
 * trims both strings and turns each character into itself, or into an empty string if it is not an
 * ASCII letter or digit. lcsIndices fills a length table and a direction table, then collectPaths
 * walks back through the directions to find which answer positions are matched. The grade is
 * matched positions over answer length as a percentage, and markText colors those positions. The
 * object keeps no state between calls.
 */
package app.audio.player

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import app.log.info

object StringCompareUtil {

    /**
     * Backtrack moves: lt is a match (step diagonally), l steps back in y, t steps back in x, l_t
     * is a tie where both are valid.
     */
    private enum class Direction {
        none, lt, l, t, l_t
    }

    data class Result(
        val grade:Int,
        val list:List<Int>,
        val s1:String,
        val s2:String,
        val markText: CharSequence)

    // 求最长公共子序列，返回 x 中被匹配字符的下标
    private fun lcsIndices(x: List<String>, y: List<String>): List<Int> {
        /**
         * dp[i][j] is the longest common subsequence length of the first i items of x and the
         * first j of y.
         */
        val dp = Array(x.size + 1) { IntArray(y.size + 1) }
        val dirs = Array(x.size + 1) { Array(y.size + 1) { Direction.none } }

        // 填充 dp 和 backtrack 表
        for (i in dp.indices) {
            for (j in dp[i].indices) {
                if (i == 0 || j == 0) {
                    dp[i][j] = 0
                    dirs[i][j] = Direction.none
                } else if (x[i - 1].equals(y[j - 1], ignoreCase = true)) {
                    dp[i][j] = dp[i - 1][j - 1] + 1
                    dirs[i][j] = Direction.lt
                } else if (dp[i][j - 1] > dp[i - 1][j]) {
                    dp[i][j] = dp[i][j - 1]
                    dirs[i][j] = Direction.l
                } else if (dp[i - 1][j] > dp[i][j - 1]) {
                    dp[i][j] = dp[i - 1][j]
                    dirs[i][j] = Direction.t
                } else {
                    // 当左和上相等时，两个方向都可以走
                    dp[i][j] = dp[i][j - 1]
                    dirs[i][j] = Direction.l_t
                }
            }
        }

        val allPaths = arrayListOf<List<Int>>()
        /**
         * dp never decreases along rows or columns, so this equals dp[x.size][y.size]; e.g.
         * x=[a,b], y=[b] gives 1.
         */
        val maxLen = dp.maxOf { it.maxOf { it } }
        collectPaths(dirs, x.size, y.size, maxLen, allPaths, arrayListOf())
        // 结果去重复，只保留一个结果
        val resultPaths = arrayListOf<List<Int>>()
        val hashSet = hashSetOf<String>()
        allPaths.forEach {
            if (hashSet.add(it.toString())) {
                resultPaths.add(it)
            }
        }

        /**
         * Backtracking from the corner always ends at a none cell with exactly maxLen indices, so
         * the list is never empty.
         */
        return resultPaths.first()

    }

    private fun markText(answer: String, indices: List<Int>): CharSequence {
        // Trimmed here as in compare, so indices line up with the characters that were compared.
        val chars = answer.trim()
        val stringBuilder = SpannableStringBuilder()
        chars.forEachIndexed { i, c ->
            val char = c.toString()
            if (indices.contains(i)) {
                val s = char
                val span = SpannableString(s)
                val colorSpan = ForegroundColorSpan(0xFFF55A0C.toInt())
                span.setSpan(colorSpan, 0, s.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                stringBuilder.append(span)
            } else {
                stringBuilder.append(char)
            }
        }
        return stringBuilder
    }

    /**
     * 递归地收集所有最长公共子序列路径
     */
    private fun collectPaths(
        dirs: Array<Array<Direction>>, i: Int, j: Int, maxLen: Int,
        resultList: ArrayList<List<Int>>, currentPath: ArrayList<Int>
    ) {
        when (dirs[i][j]) {
            Direction.lt -> {
                // The path is copied before adding, so sibling branches of an l_t split do not see
                // each other's indices.
                val newPath = ArrayList(currentPath).apply { add(i - 1) }
                collectPaths(dirs, i - 1, j - 1, maxLen, resultList, newPath)
            }

            Direction.t -> {
                collectPaths(dirs, i - 1, j, maxLen, resultList, currentPath)
            }

            Direction.l -> {
                collectPaths(dirs, i, j - 1, maxLen, resultList, currentPath)
            }

            Direction.l_t -> {
                // 两个方向都递归调用
                collectPaths(dirs, i - 1, j, maxLen, resultList, currentPath)
                collectPaths(dirs, i, j - 1, maxLen, resultList, currentPath)
            }

            Direction.none -> {
                if (currentPath.size == maxLen) {
                    // Indices were gathered from the end backwards, so they are reversed into
                    // ascending order.
                    resultList.add(currentPath.reversed())
                }
            }
        }
    }

    //  一个字符串除去非字母数字得到字符串
    private fun stripNonAlnum(str: String): String {
        return str.replace("[^a-zA-Z0-9]".toRegex(), "") // 直接使用正则表达式匹配非字母数字字符并替换
    }

    fun compare(answer: String, useAnswer: String): Result {
        // Non-alphanumeric characters become empty strings, which compare equal to each other, so
        // spaces and punctuation can match one another.
        val answerChars = answer.trim().map { stripNonAlnum(it.toString()) }
        val useAnswerChars = useAnswer.trim().map { stripNonAlnum(it.toString()) }
        val maxIndices = lcsIndices(answerChars, useAnswerChars)
        // E.g. answer "abcd" and input "abd" give 3/4, so 75; an empty answer gives 0/0, whose NaN
        // becomes 0.
        val grade = (maxIndices.size.toFloat() / answerChars.size.toFloat() * 100f).toInt()
            .coerceIn(0, 100)

        return Result(
            grade = grade,
            list = maxIndices,
            s1 = answer,
            s2 = useAnswer,
            markText = markText(answer, maxIndices)
        ).apply {
            this.toString().info("StringCompare")
        }
    }

}
