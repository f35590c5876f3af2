/*
 * Holds one lazily created instance per ad network and forwards the activity's start, resume and
 * pause calls to every instance that exists. When a view needs a fallback, showNextFallback moves
 * a shared index forward and scans candidate indices for a network to use. A chosen network is
 * flagged as a fallback, linked back to this manager and shown in its container view, if that view
 * is found. resetFallback rewinds the index so the next search starts from the beginning.
 */
package com.CyleRia.Elissa;

import android.app.Activity;
import android.view.View;

/**
 * Every field is static, so all instances of this handler share the same networks and the same
 * fallback index.
 */
public final class FallbackNetworkManager implements FallbackHandler {
    /**
     * These network fields all start null. In the code here, only leadBoltNetwork is ever
     * assigned, in showNextFallback.
     */
    private static AdNetworkOne adNetworkOne = null;
    private static AdNetworkTwo adNetworkTwo = null;
    private static AdNetworkThree adNetworkThree = null;
    private static AdNetworkFour adNetworkFour = null;
    private static DisabledFallbackOne disabledFallbackOne = null;
    private static AdNetworkFive adNetworkFive = null;
    private static LeadBoltNetwork leadBoltNetwork = null;
    private static AdNetworkSix adNetworkSix = null;
    private static DisabledFallbackFour disabledFallbackFour = null;
    private static AdNetworkSeven adNetworkSeven = null;
    private static DisabledFallbackFive disabledFallbackFive = null;
    private static AdNetworkEight adNetworkEight = null;
    private static DisabledFallbackThree disabledFallbackThree = null;
    private static DisabledFallbackTwo disabledFallbackTwo = null;
    private static AdNetworkNine adNetworkNine = null;
    /**
     * The shared search position. showNextFallback advances it, and resetFallback sets it back to
     * 0.
     */
    private static int currentFallbackIndex = 0;
    /**
     * A final false constant, so the LeadBolt branch in showNextFallback can be taken only if this
     * is changed to true.
     */
    private static final boolean leadBoltFallbackEnabled = false;
    private static final boolean fallbackFlag = false;
    private static int firstSlotIndex = -1;
    private static int secondSlotIndex = -1;
    private static int thirdSlotIndex = -1;
    private static int fourthSlotIndex = -1;
    private static int fifthSlotIndex = -1;
    private static int sixthSlotIndex = -1;
    private static int seventhSlotIndex = 0;
    private static int eighthSlotIndex = -1;
    private static int ninthSlotIndex = -1;
    private static int tenthSlotIndex = -1;
    private static int eleventhSlotIndex = -1;
    private static int twelfthSlotIndex = -1;
    private static int thirteenthSlotIndex = -1;
    private static int fourteenthSlotIndex = -1;
    private static int fifteenthSlotIndex = -1;
    private static int sixteenthSlotIndex = -1;
    private static int seventeenthSlotIndex = -1;
    private static int eighteenthSlotIndex = -1;
    private static int nineteenthSlotIndex = -1;
    private static int twentiethSlotIndex = -1;
    private static int twentyFirstSlotIndex = -1;
    private static int twentySecondSlotIndex = -1;
    private static int twentyThirdSlotIndex = -1;
    private static int twentyFourthSlotIndex = -1;
    private static int twentyFifthSlotIndex = -1;
    private static int twentySixthSlotIndex = -1;
    private static int twentySeventhSlotIndex = -1;
    private static int twentyEighthSlotIndex = -1;
    private static int twentyNinthSlotIndex = -1;
    private static int thirtiethSlotIndex = -1;
    private static boolean initialized = false;
    /**
     * With the flag false this is Math.max(0, 9) = 9. With the flag true it is Math.max(1, 9),
     * still 9, so the search never goes past index 9.
     */
    private static final int maxFallbackIndex = Math.max(leadBoltFallbackEnabled ? 1 : 0, 9);

    /**
     * Calls onStart on each network that has been created, in a fixed order. A null field means
     * that network was never built, and it is skipped.
     */
    static void dispatchStart(Activity activity) {
        if (adNetworkOne != null) {
            adNetworkOne.onStart(activity);
        }
        if (adNetworkTwo != null) {
            adNetworkTwo.onStart(activity);
        }
        if (adNetworkThree != null) {
            adNetworkThree.onStart(activity);
        }
        if (adNetworkFour != null) {
            adNetworkFour.onStart(activity);
        }
        if (disabledFallbackOne != null) {
            disabledFallbackOne.onStart(activity);
        }
        if (adNetworkFive != null) {
            adNetworkFive.onStart(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onStart(activity);
        }
        if (adNetworkSix != null) {
            adNetworkSix.onStart(activity);
        }
        if (disabledFallbackFour != null) {
            disabledFallbackFour.onStart(activity);
        }
        if (adNetworkSeven != null) {
            adNetworkSeven.onStart(activity);
        }
        if (disabledFallbackFive != null) {
            disabledFallbackFive.onStart(activity);
        }
        if (adNetworkEight != null) {
            adNetworkEight.onStart(activity);
        }
        if (disabledFallbackThree != null) {
            disabledFallbackThree.onStart(activity);
        }
        if (disabledFallbackTwo != null) {
            disabledFallbackTwo.onStart(activity);
        }
        if (adNetworkNine != null) {
            adNetworkNine.onStart(activity);
        }
    }

    /**
     * Forwards onResume to each created network, in the same order as dispatchStart, skipping null
     * fields.
     */
    static void dispatchResume(Activity activity) {
        if (adNetworkOne != null) {
            adNetworkOne.onResume(activity);
        }
        if (adNetworkTwo != null) {
            adNetworkTwo.onResume(activity);
        }
        if (adNetworkThree != null) {
            adNetworkThree.onResume(activity);
        }
        if (adNetworkFour != null) {
            adNetworkFour.onResume(activity);
        }
        if (disabledFallbackOne != null) {
            disabledFallbackOne.onResume(activity);
        }
        if (adNetworkFive != null) {
            adNetworkFive.onResume(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onResume(activity);
        }
        if (adNetworkSix != null) {
            adNetworkSix.onResume(activity);
        }
        if (disabledFallbackFour != null) {
            disabledFallbackFour.onResume(activity);
        }
        if (adNetworkSeven != null) {
            adNetworkSeven.onResume(activity);
        }
        if (disabledFallbackFive != null) {
            disabledFallbackFive.onResume(activity);
        }
        if (adNetworkEight != null) {
            adNetworkEight.onResume(activity);
        }
        if (disabledFallbackThree != null) {
            disabledFallbackThree.onResume(activity);
        }
        if (disabledFallbackTwo != null) {
            disabledFallbackTwo.onResume(activity);
        }
        if (adNetworkNine != null) {
            adNetworkNine.onResume(activity);
        }
    }

    /**
     * Forwards onPause to each network instance that exists, in the same fixed order as the start
     * and resume dispatches.
     */
    static void dispatchPause(Activity activity) {
        if (adNetworkOne != null) {
            adNetworkOne.onPause(activity);
        }
        if (adNetworkTwo != null) {
            adNetworkTwo.onPause(activity);
        }
        if (adNetworkThree != null) {
            adNetworkThree.onPause(activity);
        }
        if (adNetworkFour != null) {
            adNetworkFour.onPause(activity);
        }
        if (disabledFallbackOne != null) {
            disabledFallbackOne.onPause(activity);
        }
        if (adNetworkFive != null) {
            adNetworkFive.onPause(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onPause(activity);
        }
        if (adNetworkSix != null) {
            adNetworkSix.onPause(activity);
        }
        if (disabledFallbackFour != null) {
            disabledFallbackFour.onPause(activity);
        }
        if (adNetworkSeven != null) {
            adNetworkSeven.onPause(activity);
        }
        if (disabledFallbackFive != null) {
            disabledFallbackFive.onPause(activity);
        }
        if (adNetworkEight != null) {
            adNetworkEight.onPause(activity);
        }
        if (disabledFallbackThree != null) {
            disabledFallbackThree.onPause(activity);
        }
        if (disabledFallbackTwo != null) {
            disabledFallbackTwo.onPause(activity);
        }
        if (adNetworkNine != null) {
            adNetworkNine.onPause(activity);
        }
    }

    static void touchAllNetworks() {
        if (adNetworkOne != null) {
            AdNetworkOne network = adNetworkOne;
        }
        if (adNetworkTwo != null) {
            AdNetworkTwo network = adNetworkTwo;
        }
        if (adNetworkThree != null) {
            AdNetworkThree network = adNetworkThree;
        }
        if (adNetworkFour != null) {
            AdNetworkFour network = adNetworkFour;
        }
        if (disabledFallbackOne != null) {
            DisabledFallbackOne network = disabledFallbackOne;
        }
        if (adNetworkFive != null) {
            AdNetworkFive network = adNetworkFive;
        }
        if (leadBoltNetwork != null) {
            LeadBoltNetwork network = leadBoltNetwork;
        }
        if (adNetworkSix != null) {
            AdNetworkSix network = adNetworkSix;
        }
        if (disabledFallbackFour != null) {
            DisabledFallbackFour network = disabledFallbackFour;
        }
        if (adNetworkSeven != null) {
            AdNetworkSeven network = adNetworkSeven;
        }
        if (disabledFallbackFive != null) {
            DisabledFallbackFive network = disabledFallbackFive;
        }
        if (adNetworkEight != null) {
            AdNetworkEight network = adNetworkEight;
        }
        if (disabledFallbackThree != null) {
            DisabledFallbackThree network = disabledFallbackThree;
        }
        if (disabledFallbackTwo != null) {
            DisabledFallbackTwo network = disabledFallbackTwo;
        }
        if (adNetworkNine != null) {
            AdNetworkNine network = adNetworkNine;
        }
    }

    static void touchAllNetworksAgain() {
        if (adNetworkOne != null) {
            AdNetworkOne network = adNetworkOne;
        }
        if (adNetworkTwo != null) {
            AdNetworkTwo network = adNetworkTwo;
        }
        if (adNetworkThree != null) {
            AdNetworkThree network = adNetworkThree;
        }
        if (adNetworkFour != null) {
            AdNetworkFour network = adNetworkFour;
        }
        if (disabledFallbackOne != null) {
            DisabledFallbackOne network = disabledFallbackOne;
        }
        if (adNetworkFive != null) {
            AdNetworkFive network = adNetworkFive;
        }
        if (leadBoltNetwork != null) {
            LeadBoltNetwork network = leadBoltNetwork;
        }
        if (adNetworkSix != null) {
            AdNetworkSix network = adNetworkSix;
        }
        if (disabledFallbackFour != null) {
            DisabledFallbackFour network = disabledFallbackFour;
        }
        if (adNetworkSeven != null) {
            AdNetworkSeven network = adNetworkSeven;
        }
        if (disabledFallbackFive != null) {
            DisabledFallbackFive network = disabledFallbackFive;
        }
        if (adNetworkEight != null) {
            AdNetworkEight network = adNetworkEight;
        }
        if (disabledFallbackThree != null) {
            DisabledFallbackThree network = disabledFallbackThree;
        }
        if (disabledFallbackTwo != null) {
            DisabledFallbackTwo network = disabledFallbackTwo;
        }
        if (adNetworkNine != null) {
            AdNetworkNine network = adNetworkNine;
        }
    }

    static void reserved() {
    }

    @Override
    public final void showNextFallback(Activity activity, View view) {
        // A null view returns at once and leaves currentFallbackIndex unchanged.
        if (view != null) {
            String indexMessage = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
            String startMessage = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);
            // The index is advanced and stored before the search. Each call with a view therefore
            // moves currentFallbackIndex forward by one, even when no network is chosen. From 0,
            // for example, the search starts at 1 and runs through 9.
            int index = currentFallbackIndex + 1;
            currentFallbackIndex = index;
            AdNetwork network = null;
            // Only LeadBolt at index -1 can be chosen, and only while it is enabled.
            while (index <= maxFallbackIndex) {
                // On a match, currentFallbackIndex records the matching index, and the LeadBolt
                // instance is created once and reused on later calls.
                if (leadBoltFallbackEnabled && index == -1) {
                    currentFallbackIndex = index;
                    if (leadBoltNetwork == null) {
                        leadBoltNetwork = new LeadBoltNetwork();
                    }
                    network = leadBoltNetwork;
                    String choiceMessage = "chose LeadBolt, index: " + index;
                    break;
                }
                // Each index that doesn't match is passed over. Once index exceeds
                // maxFallbackIndex the loop ends with network still null, and nothing is shown.
                index++;
            }
            if (network != null) {
                // The network gets this manager as its fallbackHandler and is marked as a fallback
                // before it is shown.
                network.fallbackHandler = this;
                network.isFallback = true;
            }
            if (network != null) {
                // The network's container is looked up inside the given view by id. If it isn't
                // found, nothing is shown and the advanced index is kept.
                View container = ViewLookup.findView(view, network.getContainerId());
                if (container != null) {
                    network.show(activity, container);
                    return;
                }
            }
        }
    }

    @Override
    public final void resetFallback() {
        String resetMessage = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";
        // After the reset, the next showNextFallback call searches from index 1 again.
        currentFallbackIndex = 0;
    }
}
