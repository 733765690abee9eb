// Stand-in for an outside ad service's fallback network (the real SDK cannot be had here).
package com.ZenvaVex.rokya_chamila;

public final class FallbackNetworkOne extends StandInAdNetwork
{
}
