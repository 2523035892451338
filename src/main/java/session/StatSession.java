package session;

import java.util.UUID;

import app.stat.StatKeyProvider;

/**
 * One stat session: its events are collected by keyProvider under a random session id.
 */
public class StatSession {

    public final StatKeyProvider keyProvider;

    public StatSession() {
        this(new StatKeyProvider(UUID.randomUUID().toString()));
    }

    public StatSession(StatKeyProvider keyProvider) {
        this.keyProvider = keyProvider;
    }
}
