package com.other.auth;

import com.other.Request;

public interface MfaAuthTypeInterface {
    // Key under which a passed authentication is recorded
    public String authName();

    public int authTier();
    public boolean enabled(Request req);
    public void setupAuth(Request r);
    public boolean checkAhead(Request r);
}
