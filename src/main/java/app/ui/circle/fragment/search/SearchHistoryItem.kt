package app.ui.circle.fragment.search

import com.google.gson.annotations.SerializedName

/** A word from the user's circle search history (RingApi.getSearchHistory). */
class SearchHistoryItem {
    @SerializedName("word")
    var word: String = ""
}
