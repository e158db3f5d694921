/*
 * Checks that the fragment factory returns the choice page for first arguments 1 and 3 and the
 * writing page for 2, and that the second argument is kept as the fragment's index.
 */
package app.fifty.test.fragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseTestFragmentTest {

    @Test
    fun choiceTypesGetTheChoicePageAndWritingTheWritingPage() {
        assertTrue(BaseTestFragment.createFragment(1, 0) is AudioTestFragment)
        assertTrue(BaseTestFragment.createFragment(3, 1) is AudioTestFragment)
        val write = BaseTestFragment.createFragment(2, 4)
        assertTrue(write is WriteTestFragment)
        assertEquals(4, write.index)
    }
}
