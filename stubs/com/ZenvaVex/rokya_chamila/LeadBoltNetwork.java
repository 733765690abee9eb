// Stand-in for the LeadBolt ad network (the real SDK cannot be had here).
package com.ZenvaVex.rokya_chamila;

public final class LeadBoltNetwork extends StandInAdNetwork
{
}
