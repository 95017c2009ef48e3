/*
 * Builds the pages of a setup wizard for a FragmentPagerAdapter, with one WizardFragmentBase per
 * page index. The static block fixes the page order once per class load from
 * MarshmallowUtils.isMarshmallow() and PDLPUtils.isWiko(). Pages that do not apply get index -1
 * and the later pages shift down, so the page count ranges from 11 to 15. The constructor first
 * fills slots with fragments found in a saved Bundle. getItem then creates any missing page on
 * demand and caches it in the same array, so both paths share one fragments array sized by
 * WIZARD_FRAGMENT_COUNT.
 */
package com.evberel.android.app.ui.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.android.arsnova.utils.compatibility.MarshmallowUtils;
import com.evberel.android.app.ui.fragments.WizardAdminFragment;
import com.evberel.android.app.ui.fragments.WizardAppDetectFragment;
import com.evberel.android.app.ui.fragments.WizardChooseInstallTypeFragment;
import com.evberel.android.app.ui.fragments.WizardEndFragment;
import com.evberel.android.app.ui.fragments.WizardFragmentBase;
import com.evberel.android.app.ui.fragments.WizardIgnoreOptimizationFragment;
import com.evberel.android.app.ui.fragments.WizardLauncherFragment;
import com.evberel.android.app.ui.fragments.WizardLegalFragment;
import com.evberel.android.app.ui.fragments.WizardLoginFragment;
import com.evberel.android.app.ui.fragments.WizardNotificationAccessFragment;
import com.evberel.android.app.ui.fragments.WizardOverlayFragment;
import com.evberel.android.app.ui.fragments.WizardPermissionFragment;
import com.evberel.android.app.ui.fragments.WizardPinFragment;
import com.evberel.android.app.ui.fragments.WizardStartFragment;
import com.evberel.android.app.ui.fragments.WizardVpnFragment;
import com.evberel.android.app.ui.fragments.WizardWikoFragment;
import com.evberel.android.app.utils.PDLPUtils;

public class WizardFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Number of pages; it is also the length of the fragments array and the value getCount
     * returns.
     */
    public static final int WIZARD_FRAGMENT_COUNT;
    public static final int WIZARD_FRAGMENT_START = 0;
    public static final int WIZARD_FRAGMENT_CHOOSE_INSTALL_TYPE = 1;
    public static final int WIZARD_FRAGMENT_LEGAL = 2;
    public static final int WIZARD_FRAGMENT_LOGIN = 3;
    public static final int WIZARD_FRAGMENT_PERMISSION = 4;
    public static final int WIZARD_FRAGMENT_ADMIN = 5;
    public static final int WIZARD_FRAGMENT_APP_DETECT = 6;
    public static final int WIZARD_FRAGMENT_VPN = 7;
    /**
     * Indices from here down are set in the static block. The value -1 marks a page left out of
     * the current configuration, and no position in 0..count-1 can equal it.
     */
    public static final int WIZARD_FRAGMENT_IGNORE_OPTIMIZATION;
    public static final int WIZARD_FRAGMENT_NOTIFICATION_ACCESS;
    public static final int WIZARD_FRAGMENT_OVERLAY;
    public static final int WIZARD_FRAGMENT_LAUNCHER;
    public static final int WIZARD_FRAGMENT_PIN;
    public static final int WIZARD_FRAGMENT_END;
    public static final int WIZARD_FRAGMENT_WIKO;
    static {
        // Example with isMarshmallow and isWiko both true: 15 pages, with 0 to 7 fixed, 8 for the
        // isWiko page, 9 ignore optimization, 10 notification access, 11 overlay, 12 launcher, 13
        // pin and 14 end. With isWiko false every later index drops by one and the count is 14.
        // Before Marshmallow the three Marshmallow pages become -1, so with isWiko false the order
        // runs launcher 8, pin 9, end 10, for a count of 11.
        WIZARD_FRAGMENT_COUNT = MarshmallowUtils.isMarshmallow() ? (PDLPUtils.isWiko() ? 15 : 14) : (PDLPUtils.isWiko() ? 12 : 11);
        WIZARD_FRAGMENT_WIKO = PDLPUtils.isWiko() ? 8 : -1;
        WIZARD_FRAGMENT_IGNORE_OPTIMIZATION = MarshmallowUtils.isMarshmallow() ? (PDLPUtils.isWiko() ? 9 : 8) : -1;
        WIZARD_FRAGMENT_NOTIFICATION_ACCESS = MarshmallowUtils.isMarshmallow() ? (PDLPUtils.isWiko() ? 10 : 9) : -1;
        WIZARD_FRAGMENT_OVERLAY = MarshmallowUtils.isMarshmallow() ? (PDLPUtils.isWiko() ? 11 : 10) : -1;
        // Launcher, pin and end are present in all four configurations, so they never get -1; only
        // their index shifts.
        WIZARD_FRAGMENT_LAUNCHER = MarshmallowUtils.isMarshmallow() ? (PDLPUtils.isWiko() ? 12 : 11) : (PDLPUtils.isWiko() ? 9 : 8);
        WIZARD_FRAGMENT_PIN = MarshmallowUtils.isMarshmallow() ? (PDLPUtils.isWiko() ? 13 : 12) : (PDLPUtils.isWiko() ? 10 : 9);
        WIZARD_FRAGMENT_END = MarshmallowUtils.isMarshmallow() ? (PDLPUtils.isWiko() ? 14 : 13) : (PDLPUtils.isWiko() ? 11 : 10);
    }

    /**
     * One slot per page index, null until the constructor restores it or getItem creates it.
     */
    private final WizardFragmentBase[] fragments = new WizardFragmentBase[WIZARD_FRAGMENT_COUNT];

    /**
     * Restore existing fragments in wizard
     *
     * @param fm Fragment manager holding the saved fragments
     * @param savedInstanceState Saved activity instance
     */
    public WizardFragmentPagerAdapter(FragmentManager fm, Bundle savedInstanceState) {
        super(fm);

        // With no manager or no saved state, every slot stays null and getItem builds each page
        // fresh.
        if (fm != null && savedInstanceState != null) {
            // Each lookup reads a fragment reference kept in the Bundle under a fixed key through
            // FragmentManager.getFragment. The fragment is kept only if it has the expected class,
            // so a restored page is reused instead of getItem creating a second instance.
            Fragment fragmentFromBundle = fm.getFragment(savedInstanceState, "EXTRA_CURRENT_FRAG_LOGIN");
            if(fragmentFromBundle != null && fragmentFromBundle instanceof WizardLoginFragment) {
                fragments[WIZARD_FRAGMENT_LOGIN] = (WizardLoginFragment) fragmentFromBundle;
            }


            // The same key is read again below. The instanceof checks send that fragment to at
            // most one of the choose-install-type and admin slots, depending on its class.
            fragmentFromBundle = fm.getFragment(savedInstanceState, "EXTRA_CURRENT_FRAG_ADMIN");
            if(fragmentFromBundle != null && fragmentFromBundle instanceof WizardChooseInstallTypeFragment) {
                fragments[WIZARD_FRAGMENT_CHOOSE_INSTALL_TYPE] = (WizardChooseInstallTypeFragment) fragmentFromBundle;
            }

            fragmentFromBundle = fm.getFragment(savedInstanceState, "EXTRA_CURRENT_FRAG_ADMIN");
            if(fragmentFromBundle != null && fragmentFromBundle instanceof WizardAdminFragment) {
                fragments[WIZARD_FRAGMENT_ADMIN] = (WizardAdminFragment) fragmentFromBundle;
            }

            fragmentFromBundle = fm.getFragment(savedInstanceState, "EXTRA_CURRENT_FRAG_APP_DETECT");
            if(fragmentFromBundle != null && fragmentFromBundle instanceof WizardAppDetectFragment) {
                fragments[WIZARD_FRAGMENT_APP_DETECT] = (WizardAppDetectFragment) fragmentFromBundle;
            }

            fragmentFromBundle = fm.getFragment(savedInstanceState, "WIZARD_FRAGMENT_VPN");
            if(fragmentFromBundle != null && fragmentFromBundle instanceof WizardVpnFragment) {
                fragments[WIZARD_FRAGMENT_VPN] = (WizardVpnFragment) fragmentFromBundle;
            }

            fragmentFromBundle = fm.getFragment(savedInstanceState, "WIZARD_FRAGMENT_PERMISSION");
            if(fragmentFromBundle != null && fragmentFromBundle instanceof WizardPermissionFragment) {
                fragments[WIZARD_FRAGMENT_PERMISSION] = (WizardPermissionFragment) fragmentFromBundle;
            }

            fragmentFromBundle = fm.getFragment(savedInstanceState, "WIZARD_FRAGMENT_IGNORE_OPTIMIZATION");
            if(fragmentFromBundle != null && fragmentFromBundle instanceof WizardIgnoreOptimizationFragment) {
                fragments[WIZARD_FRAGMENT_IGNORE_OPTIMIZATION] = (WizardIgnoreOptimizationFragment) fragmentFromBundle;
            }

            fragmentFromBundle = fm.getFragment(savedInstanceState, "WIZARD_FRAGMENT_NOTIFICATION_ACCESS");
            if(fragmentFromBundle != null && fragmentFromBundle instanceof WizardNotificationAccessFragment) {
                fragments[WIZARD_FRAGMENT_NOTIFICATION_ACCESS] = (WizardNotificationAccessFragment) fragmentFromBundle;
            }

            fragmentFromBundle = fm.getFragment(savedInstanceState, "WIZARD_FRAGMENT_PIN");
            if(fragmentFromBundle != null && fragmentFromBundle instanceof WizardPinFragment) {
                fragments[WIZARD_FRAGMENT_PIN] = (WizardPinFragment) fragmentFromBundle;
            }

            fragmentFromBundle = fm.getFragment(savedInstanceState, "WIZARD_FRAGMENT_OVERLAY");
            if(fragmentFromBundle != null && fragmentFromBundle instanceof WizardOverlayFragment) {
                fragments[WIZARD_FRAGMENT_OVERLAY] = (WizardOverlayFragment) fragmentFromBundle;
            }

            fragmentFromBundle = fm.getFragment(savedInstanceState, "WIZARD_FRAGMENT_LAUNCHER");
            if(fragmentFromBundle != null && fragmentFromBundle instanceof WizardLauncherFragment) {
                fragments[WIZARD_FRAGMENT_LAUNCHER] = (WizardLauncherFragment) fragmentFromBundle;
            }

            fragmentFromBundle = fm.getFragment(savedInstanceState, "WIZARD_FRAGMENT_WIKO");
            if(fragmentFromBundle != null && fragmentFromBundle instanceof WizardWikoFragment) {
                fragments[WIZARD_FRAGMENT_WIKO] = (WizardWikoFragment) fragmentFromBundle;
            }
        }
    }

    @Override
    public int getCount() {
        // Fixed for the life of the process, since it comes from the static block.
        return WIZARD_FRAGMENT_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // Starts from the cached or restored slot; each branch below creates an instance only when
        // that slot is still null.
        WizardFragmentBase fragment = fragments[position];
        // The position is compared with each index constant in turn. Disabled pages hold -1 and
        // can never match. In each of the four configurations, every position from 0 to count-1
        // matches exactly one branch.
        if(0 == position) {
            if(null == fragment) {
                // Storing the new instance makes later calls for the same position return the same
                // object.
                fragment = WizardStartFragment.newInstance();
                fragments[position] = fragment;
            }
        }
        else if(WIZARD_FRAGMENT_CHOOSE_INSTALL_TYPE == position) {
            if(null == fragment) {
                fragment = WizardChooseInstallTypeFragment.newInstance();
                fragments[position] = fragment;
            }
        }
        else if(WIZARD_FRAGMENT_LEGAL== position) {
            if(null == fragment) {
                fragment = WizardLegalFragment.newInstance();
                fragments[position] = fragment;
            }
        }
        else if(WIZARD_FRAGMENT_PERMISSION== position) {
            if(null == fragment) {
                fragment = WizardPermissionFragment.newInstance();
                fragments[position] = fragment;
            }
        }
        else if(WIZARD_FRAGMENT_LOGIN== position) {
            if(null == fragment) {
                fragment = WizardLoginFragment.newInstance();
                fragments[position] = fragment;
            }
        }
        else if(WIZARD_FRAGMENT_APP_DETECT== position) {
            if(null == fragment) {
                fragment = WizardAppDetectFragment.newInstance();
                fragments[position] = fragment;
            }
        }
        else if(WIZARD_FRAGMENT_VPN== position) {
            if(null == fragment) {
                fragment = WizardVpnFragment.newInstance();
                fragments[position] = fragment;
            }
        }
        else if(WIZARD_FRAGMENT_IGNORE_OPTIMIZATION== position) {
            if(null == fragment) {
                fragment = WizardIgnoreOptimizationFragment.newInstance();
                fragments[position] = fragment;
            }
        }
        else if(WIZARD_FRAGMENT_NOTIFICATION_ACCESS== position) {
            if(null == fragment) {
                fragment = WizardNotificationAccessFragment.newInstance();
                fragments[position] = fragment;
            }
        }
        else if(WIZARD_FRAGMENT_OVERLAY== position) {
            if(null == fragment) {
                fragment = WizardOverlayFragment.newInstance();
                fragments[position] = fragment;
            }
        }
        else if(WIZARD_FRAGMENT_WIKO== position) {
            if(null == fragment) {
                fragment = WizardWikoFragment.newInstance();
                fragments[position] = fragment;
            }
        }
        else if(WIZARD_FRAGMENT_ADMIN== position) {
            if(null == fragment) {
                fragment = WizardAdminFragment.newInstance();
                fragments[position] = fragment;
            }
        }
        else if(WIZARD_FRAGMENT_PIN== position) {
            if(null == fragment) {
                fragment = WizardPinFragment.newInstance();
                fragments[position] = fragment;
            }
        }
        else if(WIZARD_FRAGMENT_END== position) {
            if(null == fragment) {
                fragment = WizardEndFragment.newInstance();
                fragments[position] = fragment;
            }
        }
        else if(WIZARD_FRAGMENT_LAUNCHER == position) {
            if(null == fragment) {
                fragment = WizardLauncherFragment.newInstance();
                fragments[position] = fragment;
            }
        }

        // Positions outside 0..count-1 never reach this line, because the fragments[position] read
        // at the top throws first.
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is just the index as text; for example, position 3 gives "3".
        return String.valueOf(position);
    }
}
