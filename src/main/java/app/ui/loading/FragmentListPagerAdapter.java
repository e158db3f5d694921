package app.ui.loading;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import androidx.fragment.app.Fragment;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
	private FragmentManager fragmentManager;
	private List<? extends Fragment> fragments;

	public FragmentListPagerAdapter(FragmentManager fragmentManager, List<? extends Fragment> fragmentList) {
		super(fragmentManager);
		this.fragmentManager = fragmentManager;
		// The list is held by reference, not copied, so later changes to it show in the adapter.
		this.fragments = fragmentList;
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

	@Override
	public Fragment getItem(int index) {
		return this.fragments.get(index);
	}

	// Always reports the item as gone so the pager rebuilds its pages.
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	// Removes every held fragment from the manager and runs the transaction right away.
	public void removeAllFragments() {
		// A null or empty list starts no transaction.
		if(this.fragments != null && this.fragments.size() > 0) {
			FragmentManager manager = this.fragmentManager;
			FragmentTransaction transaction = manager.beginTransaction();
			// Removes every held fragment from the manager but leaves the list itself unchanged.
			for (Fragment fragment: this.fragments) {
				transaction.remove(fragment);
			}

			transaction.commit();
			manager.executePendingTransactions();
		}
	}
}
