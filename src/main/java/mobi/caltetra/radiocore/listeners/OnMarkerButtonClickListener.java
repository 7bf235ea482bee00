/*
 * Click handler that swaps one fixed fragment into the content frame. The slide animation comes
 * from the index given at construction: 1 enters from the bottom, 3 enters from the top, and any
 * other index uses the default transition.
 */
package mobi.caltetra.radiocore.listeners;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import mobi.caltetra.radiocore.R;

public class OnMarkerButtonClickListener implements View.OnClickListener {
	private FragmentManager fragmentManager;
	private Fragment fragment;
	private int currentFragmentIndex;
	
	public OnMarkerButtonClickListener(Fragment fragment, FragmentManager fragmentManager, int currentFragmentIndex){
		this.fragment = fragment;
		this.fragmentManager = fragmentManager;
		this.currentFragmentIndex = currentFragmentIndex;
	}
	
	@Override
	public void onClick(View v) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Custom animations apply only to operations added after them, so they must be set before
		// replace.
		if(currentFragmentIndex == 1){
			fragmentTransaction.setCustomAnimations(R.anim.enter_from_bot,R.anim.exit_to_top);
		}else if(currentFragmentIndex == 3){
			fragmentTransaction.setCustomAnimations(R.anim.enter_from_top,R.anim.exit_to_bot);
		}
		fragmentTransaction.replace(R.id.content_frame, fragment);
		fragmentTransaction.commit();
	}

}
