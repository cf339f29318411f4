// Part of the backend stand-in (stubs/backend): an area of endpoints (LibraryApi, ...) that
// registers its routes on the server; the areas are listed in BackendServer.MODULES.
package com.talretix.backend;

public interface Module {
    void register(BackendServer s);
}
