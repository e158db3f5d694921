package app.ui.loading;

import a.p.a.k_2;
import a.p.a.o_2;
import a.p.a.s;

import androidx.fragment.app.Fragment;

import java.util.List;

public class FragmentListPagerAdapter extends o_2 {
	private k_2 fragmentManager;
	private List<? extends Fragment> fragments;

	public FragmentListPagerAdapter(k_2 fragmentManager, List<? extends Fragment> fragmentList) {
		super(fragmentManager);
		this.fragmentManager = fragmentManager;
		// The list is held by reference, not copied, so later changes to it show in the adapter.
		this.fragments = fragmentList;
	}

	@Override
	public int e() {
		return this.fragments.size();
	}

	@Override
	public Fragment v(int index) {
		return this.fragments.get(index);
	}

	// Always reports the item as gone so the pager rebuilds its pages.
	@Override
	public int f(Object object) {
		return -2;
	}

	// Removes every held fragment from the manager and runs the transaction right away.
	public void removeAllFragments() {
		// A null or empty list starts no transaction.
		if(this.fragments != null && this.fragments.size() > 0) {
			k_2 manager = this.fragmentManager;
			s transaction = manager.j();
			// Removes every held fragment from the manager but leaves the list itself unchanged.
			for (Fragment fragment: this.fragments) {
				transaction.C(fragment);
			}

			transaction.r();
			manager.W();
		}
	}
}
