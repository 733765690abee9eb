/*
 * Keeps up to fifteen ad network instances in static fields and passes Activity lifecycle events
 * to whichever of them are non-null, in fixed order from network1 to network15. It also acts as
 * the AdFallbackListener for fallback ads. showNextFallback advances a shared static
 * fallbackIndex, searches indices up to maxFallbackIndex for a network, marks the chosen one as a
 * fallback that reports back here, and shows it inside the given layout. resetFallbackIndex
 * rewinds that search. Because all state is static, every instance and caller shares the same
 * networks and index.
 */
package com.ZenvaVex.rokya_chamila;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements AdFallbackListener
{
    /**
     * Every network field starts null, and the notify methods skip null ones. showNextFallback is
     * where network7 gets created on demand.
     */
    private static FallbackNetworkOne network1;

    private static FallbackNetworkTwo network2;

    private static FallbackNetworkThree network3;

    private static FallbackNetworkFour network4;

    private static NullAdNetworkOne network5;

    private static FallbackNetworkSix network6;

    /**
     * Created by showNextFallback on first use and reused on later calls, so it keeps the listener
     * and fallback flag set there.
     */
    private static LeadBoltNetwork network7;

    private static FallbackNetworkEight network8;

    private static NullAdNetworkFour network9;

    private static FallbackNetworkTen network10;

    private static NullAdNetworkFive network11;

    private static FallbackNetworkTwelve network12;

    private static NullAdNetworkThree network13;

    private static NullAdNetworkTwo network14;

    private static FallbackNetworkFifteen network15;

    /**
     * The last index handed out by showNextFallback. It starts at 0, and each call with a non-null
     * layout raises it by one. resetFallbackIndex sets it back to 0. Because it is static, all
     * manager instances share it.
     */
    private static int fallbackIndex;

    /**
     * This is a compile-time false. While it is false, the search loop in showNextFallback skips
     * every index and ends without choosing a network.
     */
    private static final boolean fallbackEnabled = false;

    private static final boolean debugEnabled = false;

    private static int slot1 = -1;

    private static int slot2 = -1;

    private static int slot3 = -1;

    private static int slot4 = -1;

    private static int slot5 = -1;

    private static int slot6 = -1;

    private static int slot7 = 0;

    private static int slot8 = -1;

    private static int slot9 = -1;

    private static int slot10 = -1;

    private static int slot11 = -1;

    private static int slot12 = -1;

    private static int slot13 = -1;

    private static int slot14 = -1;

    private static int slot15 = -1;

    private static int slot16 = -1;

    private static int slot17 = -1;

    private static int slot18 = -1;

    private static int slot19 = -1;

    private static int slot20 = -1;

    private static int slot21 = -1;

    private static int slot22 = -1;

    private static int slot23 = -1;

    private static int slot24 = -1;

    private static int slot25 = -1;

    private static int slot26 = -1;

    private static int slot27 = -1;

    private static int slot28 = -1;

    private static int slot29 = -1;

    private static int slot30 = -1;

    private static boolean flag = false;

    /**
     * Math.max(1 or 0, 9) is 9 whichever way fallbackEnabled is set, so the search stops once the
     * index passes 9.
     */
    private static final int maxFallbackIndex = Math.max((fallbackEnabled ? 1 : 0), 9);

    /**
     * Forwards the create event to each non-null network in field order. A network assigned after
     * this call gets no replay of the event, so it only sees later lifecycle calls.
     */
    static void notifyCreate(Activity activity)
    {
        if (network1 != null)
        {
            network1.onActivityCreate(activity);
        }
        if (network2 != null)
        {
            network2.onActivityCreate(activity);
        }
        if (network3 != null)
        {
            network3.onActivityCreate(activity);
        }
        if (network4 != null)
        {
            network4.onActivityCreate(activity);
        }
        if (network5 != null)
        {
            network5.onActivityCreate(activity);
        }
        if (network6 != null)
        {
            network6.onActivityCreate(activity);
        }
        if (network7 != null)
        {
            network7.onActivityCreate(activity);
        }
        if (network8 != null)
        {
            network8.onActivityCreate(activity);
        }
        if (network9 != null)
        {
            network9.onActivityCreate(activity);
        }
        if (network10 != null)
        {
            network10.onActivityCreate(activity);
        }
        if (network11 != null)
        {
            network11.onActivityCreate(activity);
        }
        if (network12 != null)
        {
            network12.onActivityCreate(activity);
        }
        if (network13 != null)
        {
            network13.onActivityCreate(activity);
        }
        if (network14 != null)
        {
            network14.onActivityCreate(activity);
        }
        if (network15 != null)
        {
            network15.onActivityCreate(activity);
        }
    }

    /**
     * Only copies each non-null network field into a local variable. It calls no method and writes
     * no field.
     */
    static void prepareNetworks()
    {
        if (network1 != null)
        {
            FallbackNetworkOne network = network1;
        }
        if (network2 != null)
        {
            FallbackNetworkTwo network = network2;
        }
        if (network3 != null)
        {
            FallbackNetworkThree network = network3;
        }
        if (network4 != null)
        {
            FallbackNetworkFour network = network4;
        }
        if (network5 != null)
        {
            NullAdNetworkOne network = network5;
        }
        if (network6 != null)
        {
            FallbackNetworkSix network = network6;
        }
        if (network7 != null)
        {
            LeadBoltNetwork network = network7;
        }
        if (network8 != null)
        {
            FallbackNetworkEight network = network8;
        }
        if (network9 != null)
        {
            NullAdNetworkFour network = network9;
        }
        if (network10 != null)
        {
            FallbackNetworkTen network = network10;
        }
        if (network11 != null)
        {
            NullAdNetworkFive network = network11;
        }
        if (network12 != null)
        {
            FallbackNetworkTwelve network = network12;
        }
        if (network13 != null)
        {
            NullAdNetworkThree network = network13;
        }
        if (network14 != null)
        {
            NullAdNetworkTwo network = network14;
        }
        if (network15 != null)
        {
            FallbackNetworkFifteen network = network15;
        }
    }

    /**
     * Same fan-out and order as notifyCreate, for the start event.
     */
    static void notifyStart(Activity activity)
    {
        if (network1 != null)
        {
            network1.onActivityStart(activity);
        }
        if (network2 != null)
        {
            network2.onActivityStart(activity);
        }
        if (network3 != null)
        {
            network3.onActivityStart(activity);
        }
        if (network4 != null)
        {
            network4.onActivityStart(activity);
        }
        if (network5 != null)
        {
            network5.onActivityStart(activity);
        }
        if (network6 != null)
        {
            network6.onActivityStart(activity);
        }
        if (network7 != null)
        {
            network7.onActivityStart(activity);
        }
        if (network8 != null)
        {
            network8.onActivityStart(activity);
        }
        if (network9 != null)
        {
            network9.onActivityStart(activity);
        }
        if (network10 != null)
        {
            network10.onActivityStart(activity);
        }
        if (network11 != null)
        {
            network11.onActivityStart(activity);
        }
        if (network12 != null)
        {
            network12.onActivityStart(activity);
        }
        if (network13 != null)
        {
            network13.onActivityStart(activity);
        }
        if (network14 != null)
        {
            network14.onActivityStart(activity);
        }
        if (network15 != null)
        {
            network15.onActivityStart(activity);
        }
    }

    /**
     * Same null checks and local copies as prepareNetworks, again with no calls or writes.
     */
    static void verifyNetworks()
    {
        if (network1 != null)
        {
            FallbackNetworkOne network = network1;
        }
        if (network2 != null)
        {
            FallbackNetworkTwo network = network2;
        }
        if (network3 != null)
        {
            FallbackNetworkThree network = network3;
        }
        if (network4 != null)
        {
            FallbackNetworkFour network = network4;
        }
        if (network5 != null)
        {
            NullAdNetworkOne network = network5;
        }
        if (network6 != null)
        {
            FallbackNetworkSix network = network6;
        }
        if (network7 != null)
        {
            LeadBoltNetwork network = network7;
        }
        if (network8 != null)
        {
            FallbackNetworkEight network = network8;
        }
        if (network9 != null)
        {
            NullAdNetworkFour network = network9;
        }
        if (network10 != null)
        {
            FallbackNetworkTen network = network10;
        }
        if (network11 != null)
        {
            NullAdNetworkFive network = network11;
        }
        if (network12 != null)
        {
            FallbackNetworkTwelve network = network12;
        }
        if (network13 != null)
        {
            NullAdNetworkThree network = network13;
        }
        if (network14 != null)
        {
            NullAdNetworkTwo network = network14;
        }
        if (network15 != null)
        {
            FallbackNetworkFifteen network = network15;
        }
    }

    /**
     * Same fan-out and order as notifyCreate, for the resume event.
     */
    static void notifyResume(Activity activity)
    {
        if (network1 != null)
        {
            network1.onActivityResume(activity);
        }
        if (network2 != null)
        {
            network2.onActivityResume(activity);
        }
        if (network3 != null)
        {
            network3.onActivityResume(activity);
        }
        if (network4 != null)
        {
            network4.onActivityResume(activity);
        }
        if (network5 != null)
        {
            network5.onActivityResume(activity);
        }
        if (network6 != null)
        {
            network6.onActivityResume(activity);
        }
        if (network7 != null)
        {
            network7.onActivityResume(activity);
        }
        if (network8 != null)
        {
            network8.onActivityResume(activity);
        }
        if (network9 != null)
        {
            network9.onActivityResume(activity);
        }
        if (network10 != null)
        {
            network10.onActivityResume(activity);
        }
        if (network11 != null)
        {
            network11.onActivityResume(activity);
        }
        if (network12 != null)
        {
            network12.onActivityResume(activity);
        }
        if (network13 != null)
        {
            network13.onActivityResume(activity);
        }
        if (network14 != null)
        {
            network14.onActivityResume(activity);
        }
        if (network15 != null)
        {
            network15.onActivityResume(activity);
        }
    }

    static void checkNetworks()
    {
    }

    /**
     * After this runs, the next showNextFallback begins its search at index 1.
     */
    @Override
    public final void resetFallbackIndex()
    {
        String.format("resetting mCurrentFallbackIndex from %d to %d", new Object[] {
            Integer.valueOf(fallbackIndex), Integer.valueOf(0)
        });
        fallbackIndex = 0;
    }

    /**
     * A null layout skips the whole body, so fallbackIndex is not advanced and no network is
     * touched.
     */
    @Override
    public final void showNextFallback(Activity activity, View layout)
    {
        if (layout != null)
        {
            String.format("getNextFallbackNetwork - mCurrentFallbackIndex is: %d", new Object[] {
                Integer.valueOf(fallbackIndex)
            });
            String.format("getNextFallbackNetwork starting from: %d", new Object[] {
                Integer.valueOf(fallbackIndex + 1)
            });
            // fallbackIndex is advanced before the search, and the loop's own increments are not
            // stored back. Example: fallbackIndex 0 gives index 1 and stores 1. The loop then
            // steps through 1 to 9, reaches 10, which exceeds 9, and ends with network null.
            int index = fallbackIndex + 1;
            fallbackIndex = index;
            AdNetwork network;
            while (true)
            {
                // Passing maxFallbackIndex ends the search with no network, and then nothing is
                // shown.
                if (index > maxFallbackIndex)
                {
                    network = null;
                    break;
                }
                // only index -1 selects LeadBolt, and only while fallback is enabled
                if (!fallbackEnabled || index != -1)
                {
                    index++;
                    continue;
                }
                // Lazy creation keeps a single LeadBoltNetwork in use across calls.
                if (network7 == null)
                {
                    network7 = new LeadBoltNetwork();
                }
                network = network7;
                String.format("chose LeadBolt, index: %d", new Object[] {
                    Integer.valueOf(index)
                });
                break;
            }
            if (network != null)
            {
                // The listener and fallback flag are set before the network is shown, so it
                // already has both when showInView runs.
                network.listener = this;
                network.isFallback = true;
            }
            if (network != null)
            {
                // The container is looked up inside the given layout, not the whole activity. If
                // the layout has no view with that id, the network is left unshown.
                View container = layout.findViewById(network.getContainerId());
                if (container != null)
                {
                    network.showInView(activity, container);
                }
            }
        }
    }

    /**
     * Holds no per-instance state, since every field is static.
     */
    public AdFallbackManager()
    {
    }
}
