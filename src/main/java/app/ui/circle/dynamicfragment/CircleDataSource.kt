package app.ui.circle.dynamicfragment

import com.minonix.app.ui.circle.fragment.dynamicfragment.listview.PostsListView

/** The circle feed's list: every post shows its circle and its like, comment and more buttons. */
class CircleDataSource : PostsListView.BaseDataSource()
