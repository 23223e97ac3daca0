/*
 * Holds the context, the game, a SoundPool, three MediaPlayer slots and a map from sound name to
 * pool id; the constructor only creates the pool and an empty map, leaving all players null.
 */
package com.game.resource;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.game.core.GameBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 音频管理类
 */
public class SoundManager {

    private Context context;
    private GameBean game;
    private SoundPool soundPool;
    private MediaPlayer musicPlayer = null;
    private MediaPlayer voicePlayer = null;
    private MediaPlayer clipPlayer = null;
    private Map<String, Integer> soundIds;

    /**
     * SoundManager 构造器
     *
     * @param context
     * @param game
     */
    public SoundManager(Context context, GameBean game) {
        this.context = context;
        this.game = game;
        // Up to 3 sounds can play at once on the music stream; the last argument is the
        // sample-rate conversion quality.
        this.soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        this.soundIds = new HashMap<String, Integer>();
    }
}
