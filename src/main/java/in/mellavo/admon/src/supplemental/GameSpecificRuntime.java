/*
 * Maps a game id to the key layout of its rewarded runtime string; every id gets the same five
 * keys with cohort buckets on.
 */
package in.mellavo.admon.src.supplemental;

import java.util.List;

/**
 * Runtime layouts that differ per game, looked up by game id.
 */
public class GameSpecificRuntime {

    /**
     * Rewarded (w2e) surfacing runtime "payerBuckets:nonPayerBuckets:startPuzzle:payerCooldown:
     * cooldown", e.g. "0_3_7:0_3:12:60_30_20:90_45". Keys starting with "p" are read with the payer
     * cohort. Every game uses this layout for now; the id selects it.
     */
    public static GameSpecificRuntimeConfig getRuntimeObjectForRV(String gameId) {
        // A null gameId throws NullPointerException here, because a switch on a String calls its
        // hashCode.
        switch (gameId) {
            case "41":
            default:
                return new GameSpecificRuntimeConfig(List.of("pcb", "npcb", "rvsp", "prvcd", "rvcd"), true);
        }
    }
}
