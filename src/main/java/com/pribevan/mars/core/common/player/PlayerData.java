/*
 * Builds a PrefsBase store per player, loaded under "Player_" plus the player id. It writes the
 * PGS uid, agreement and privacy values under keys that also end with that id. of() builds a new
 * object on every call, so two calls for the same id give separate objects over the same stored
 * key.
 */
package com.pribevan.mars.core.common.player;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.cast.PrefsBase;

/**
 * What the SDK keeps per player. Key names carry the player id, so one player's values are
 * never read for another.
 */
public class PlayerData extends PrefsBase {
    private final String playerId;

    /**
     * Not cached: each call constructs the store and loads it again.
     */
    public static PlayerData of(String playerId) {
        return new PlayerData(playerId);
    }

    private PlayerData(String playerId) {
        super(MarsMain.Instance().GetContext());
        this.playerId = playerId;
        // Needs MarsMain.Init first, since the context is read here.
        loadForKey("Player_" + playerId);
    }

    public void setPgsUid(String pgsUid) {
        setString("PGS_UID_" + playerId, pgsUid);
    }

    public String getPgsUid(String defaultValue) {
        return getString("PGS_UID_" + playerId, defaultValue);
    }

    public void setAgreementVersion(String version) {
        setString("AGREEMENT_VERSION_" + playerId, version);
    }

    public void setAgreementState(int state) {
        setInt("AGREEMENT_STATE_" + playerId, state);
    }

    public void setAgreementUpdateTime(Long time) {
        setLong("AGREEMENT_UPDATE_TIME_" + playerId, time);
    }

    public void setPrivacyUpdateTime(Long time) {
        setLong("PRIVACY_UPDATE_TIME_" + playerId, time);
    }

    @Override
    public void onClearAll() {
        onClearMars();
    }

    @Override
    public void onClearMars() {
        removeStoredValues();
    }
}
