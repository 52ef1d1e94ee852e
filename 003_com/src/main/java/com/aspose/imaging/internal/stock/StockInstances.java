/*
 * Holds 141 shared CacheEntry objects, each built on demand from the ImagingServices source with
 * the same number. A getter checks its own static field. If the field is still null, the getter
 * fetches the source value, wraps it in a new CacheEntry, clears that entry's editable flag and
 * stores it. From then on it returns the stored object without consulting ImagingServices again.
 * The fields share no state with each other, so entries can be requested in any order, and an
 * entry whose getter is not called is not built. The class cannot be instantiated, so all access
 * goes through the static getters.
 */
package com.aspose.imaging.internal.stock;

// Lazily created shared entries; each one is marked non-editable once it has been built.
public final class StockInstances {
    /**
     * Each field is null until its own getter first succeeds, and it is written only by that
     * getter. No code in this class sets it back to null. The number in the name matches the
     * getter and the ImagingServices source that fill it.
     */
    private static CacheEntry cachedInstance1;
    private static CacheEntry cachedInstance2;
    private static CacheEntry cachedInstance3;
    private static CacheEntry cachedInstance4;
    private static CacheEntry cachedInstance5;
    private static CacheEntry cachedInstance6;
    private static CacheEntry cachedInstance7;
    private static CacheEntry cachedInstance8;
    private static CacheEntry cachedInstance9;
    private static CacheEntry cachedInstance10;
    private static CacheEntry cachedInstance11;
    private static CacheEntry cachedInstance12;
    private static CacheEntry cachedInstance13;
    private static CacheEntry cachedInstance14;
    private static CacheEntry cachedInstance15;
    private static CacheEntry cachedInstance16;
    private static CacheEntry cachedInstance17;
    private static CacheEntry cachedInstance18;
    private static CacheEntry cachedInstance19;
    private static CacheEntry cachedInstance20;
    private static CacheEntry cachedInstance21;
    private static CacheEntry cachedInstance22;
    private static CacheEntry cachedInstance23;
    private static CacheEntry cachedInstance24;
    private static CacheEntry cachedInstance25;
    private static CacheEntry cachedInstance26;
    private static CacheEntry cachedInstance27;
    private static CacheEntry cachedInstance28;
    private static CacheEntry cachedInstance29;
    private static CacheEntry cachedInstance30;
    private static CacheEntry cachedInstance31;
    private static CacheEntry cachedInstance32;
    private static CacheEntry cachedInstance33;
    private static CacheEntry cachedInstance34;
    private static CacheEntry cachedInstance35;
    private static CacheEntry cachedInstance36;
    private static CacheEntry cachedInstance37;
    private static CacheEntry cachedInstance38;
    private static CacheEntry cachedInstance39;
    private static CacheEntry cachedInstance40;
    private static CacheEntry cachedInstance41;
    private static CacheEntry cachedInstance42;
    private static CacheEntry cachedInstance43;
    private static CacheEntry cachedInstance44;
    private static CacheEntry cachedInstance45;
    private static CacheEntry cachedInstance46;
    private static CacheEntry cachedInstance47;
    private static CacheEntry cachedInstance48;
    private static CacheEntry cachedInstance49;
    private static CacheEntry cachedInstance50;
    private static CacheEntry cachedInstance51;
    private static CacheEntry cachedInstance52;
    private static CacheEntry cachedInstance53;
    private static CacheEntry cachedInstance54;
    private static CacheEntry cachedInstance55;
    private static CacheEntry cachedInstance56;
    private static CacheEntry cachedInstance57;
    private static CacheEntry cachedInstance58;
    private static CacheEntry cachedInstance59;
    private static CacheEntry cachedInstance60;
    private static CacheEntry cachedInstance61;
    private static CacheEntry cachedInstance62;
    private static CacheEntry cachedInstance63;
    private static CacheEntry cachedInstance64;
    private static CacheEntry cachedInstance65;
    private static CacheEntry cachedInstance66;
    private static CacheEntry cachedInstance67;
    private static CacheEntry cachedInstance68;
    private static CacheEntry cachedInstance69;
    private static CacheEntry cachedInstance70;
    private static CacheEntry cachedInstance71;
    private static CacheEntry cachedInstance72;
    private static CacheEntry cachedInstance73;
    private static CacheEntry cachedInstance74;
    private static CacheEntry cachedInstance75;
    private static CacheEntry cachedInstance76;
    private static CacheEntry cachedInstance77;
    private static CacheEntry cachedInstance78;
    private static CacheEntry cachedInstance79;
    private static CacheEntry cachedInstance80;
    private static CacheEntry cachedInstance81;
    private static CacheEntry cachedInstance82;
    private static CacheEntry cachedInstance83;
    private static CacheEntry cachedInstance84;
    private static CacheEntry cachedInstance85;
    private static CacheEntry cachedInstance86;
    private static CacheEntry cachedInstance87;
    private static CacheEntry cachedInstance88;
    private static CacheEntry cachedInstance89;
    private static CacheEntry cachedInstance90;
    private static CacheEntry cachedInstance91;
    private static CacheEntry cachedInstance92;
    private static CacheEntry cachedInstance93;
    private static CacheEntry cachedInstance94;
    private static CacheEntry cachedInstance95;
    private static CacheEntry cachedInstance96;
    private static CacheEntry cachedInstance97;
    private static CacheEntry cachedInstance98;
    private static CacheEntry cachedInstance99;
    private static CacheEntry cachedInstance100;
    private static CacheEntry cachedInstance101;
    private static CacheEntry cachedInstance102;
    private static CacheEntry cachedInstance103;
    private static CacheEntry cachedInstance104;
    private static CacheEntry cachedInstance105;
    private static CacheEntry cachedInstance106;
    private static CacheEntry cachedInstance107;
    private static CacheEntry cachedInstance108;
    private static CacheEntry cachedInstance109;
    private static CacheEntry cachedInstance110;
    private static CacheEntry cachedInstance111;
    private static CacheEntry cachedInstance112;
    private static CacheEntry cachedInstance113;
    private static CacheEntry cachedInstance114;
    private static CacheEntry cachedInstance115;
    private static CacheEntry cachedInstance116;
    private static CacheEntry cachedInstance117;
    private static CacheEntry cachedInstance118;
    private static CacheEntry cachedInstance119;
    private static CacheEntry cachedInstance120;
    private static CacheEntry cachedInstance121;
    private static CacheEntry cachedInstance122;
    private static CacheEntry cachedInstance123;
    private static CacheEntry cachedInstance124;
    private static CacheEntry cachedInstance125;
    private static CacheEntry cachedInstance126;
    private static CacheEntry cachedInstance127;
    private static CacheEntry cachedInstance128;
    private static CacheEntry cachedInstance129;
    private static CacheEntry cachedInstance130;
    private static CacheEntry cachedInstance131;
    private static CacheEntry cachedInstance132;
    private static CacheEntry cachedInstance133;
    private static CacheEntry cachedInstance134;
    private static CacheEntry cachedInstance135;
    private static CacheEntry cachedInstance136;
    private static CacheEntry cachedInstance137;
    private static CacheEntry cachedInstance138;
    private static CacheEntry cachedInstance139;
    private static CacheEntry cachedInstance140;
    /**
     * This is the last slot. A further entry needs a new field, a new getter and a matching
     * numbered source in ImagingServices, added together with the same index.
     */
    private static CacheEntry cachedInstance141;

    /**
     * Private and empty so no instance can be made; every entry is reached through the static
     * getters, whose state lives in the static fields.
     */
    private StockInstances() {

    }

    /**
     * This getter shows the shape all 141 follow: null check, build from source 1, freeze, return.
     * The others differ only in the index.
     */
    public static CacheEntry getCachedInstance1() {
        // Null means not yet built, or that an earlier attempt threw before the assignment; either
        // way the build runs now.
        if (cachedInstance1 == null) {
            // The source lookup and getValue run inside the branch, so ImagingServices is
            // consulted until a call succeeds and not afterwards.
            cachedInstance1 = new CacheEntry(ImagingServices.cachedInstanceSource1().getValue());
            // The flag is cleared after the assignment but before the return, so even the first
            // caller gets the entry with editable already false.
            cachedInstance1.editable = false;
        }
        // The same object is returned on every call once built, so callers share it and must not
        // expect a fresh copy.
        return cachedInstance1;
    }

    /**
     * First call reads cachedInstanceSource2() once; later calls return that same frozen object.
     */
    public static CacheEntry getCachedInstance2() {
        if (cachedInstance2 == null) {
            cachedInstance2 = new CacheEntry(ImagingServices.cachedInstanceSource2().getValue());
            cachedInstance2.editable = false;
        }
        return cachedInstance2;
    }

    /**
     * Field 3, getter 3 and source 3 must stay paired; renumbering one alone breaks that.
     */
    public static CacheEntry getCachedInstance3() {
        if (cachedInstance3 == null) {
            cachedInstance3 = new CacheEntry(ImagingServices.cachedInstanceSource3().getValue());
            cachedInstance3.editable = false;
        }
        return cachedInstance3;
    }

    /**
     * If building from source 4 throws, the field stays null and the next call retries.
     */
    public static CacheEntry getCachedInstance4() {
        if (cachedInstance4 == null) {
            cachedInstance4 = new CacheEntry(ImagingServices.cachedInstanceSource4().getValue());
            cachedInstance4.editable = false;
        }
        return cachedInstance4;
    }

    /**
     * Shared by all callers, so editable is cleared before this entry is first returned.
     */
    public static CacheEntry getCachedInstance5() {
        if (cachedInstance5 == null) {
            cachedInstance5 = new CacheEntry(ImagingServices.cachedInstanceSource5().getValue());
            cachedInstance5.editable = false;
        }
        return cachedInstance5;
    }

    /**
     * Example: three successful calls perform one source 6 lookup and return one object three
     * times.
     */
    public static CacheEntry getCachedInstance6() {
        if (cachedInstance6 == null) {
            cachedInstance6 = new CacheEntry(ImagingServices.cachedInstanceSource6().getValue());
            cachedInstance6.editable = false;
        }
        return cachedInstance6;
    }

    /**
     * Nothing here resets cachedInstance7, so the built entry stays while the class is loaded.
     */
    public static CacheEntry getCachedInstance7() {
        if (cachedInstance7 == null) {
            cachedInstance7 = new CacheEntry(ImagingServices.cachedInstanceSource7().getValue());
            cachedInstance7.editable = false;
        }
        return cachedInstance7;
    }

    /**
     * A null from cachedInstanceSource8() throws NullPointerException at getValue, leaving the
     * field null.
     */
    public static CacheEntry getCachedInstance8() {
        if (cachedInstance8 == null) {
            cachedInstance8 = new CacheEntry(ImagingServices.cachedInstanceSource8().getValue());
            cachedInstance8.editable = false;
        }
        return cachedInstance8;
    }

    /**
     * First call reads cachedInstanceSource9() once; later calls return that same frozen object.
     */
    public static CacheEntry getCachedInstance9() {
        if (cachedInstance9 == null) {
            cachedInstance9 = new CacheEntry(ImagingServices.cachedInstanceSource9().getValue());
            cachedInstance9.editable = false;
        }
        return cachedInstance9;
    }

    /**
     * Field 10, getter 10 and source 10 must stay paired; renumbering one alone breaks that.
     */
    public static CacheEntry getCachedInstance10() {
        if (cachedInstance10 == null) {
            cachedInstance10 = new CacheEntry(ImagingServices.cachedInstanceSource10().getValue());
            cachedInstance10.editable = false;
        }
        return cachedInstance10;
    }

    /**
     * If building from source 11 throws, the field stays null and the next call retries.
     */
    public static CacheEntry getCachedInstance11() {
        if (cachedInstance11 == null) {
            cachedInstance11 = new CacheEntry(ImagingServices.cachedInstanceSource11().getValue());
            cachedInstance11.editable = false;
        }
        return cachedInstance11;
    }

    /**
     * Shared by all callers, so editable is cleared before this entry is first returned.
     */
    public static CacheEntry getCachedInstance12() {
        if (cachedInstance12 == null) {
            cachedInstance12 = new CacheEntry(ImagingServices.cachedInstanceSource12().getValue());
            cachedInstance12.editable = false;
        }
        return cachedInstance12;
    }

    /**
     * Example: three successful calls perform one source 13 lookup and return one object three
     * times.
     */
    public static CacheEntry getCachedInstance13() {
        if (cachedInstance13 == null) {
            cachedInstance13 = new CacheEntry(ImagingServices.cachedInstanceSource13().getValue());
            cachedInstance13.editable = false;
        }
        return cachedInstance13;
    }

    /**
     * Nothing here resets cachedInstance14, so the built entry stays while the class is loaded.
     */
    public static CacheEntry getCachedInstance14() {
        if (cachedInstance14 == null) {
            cachedInstance14 = new CacheEntry(ImagingServices.cachedInstanceSource14().getValue());
            cachedInstance14.editable = false;
        }
        return cachedInstance14;
    }

    /**
     * A null from cachedInstanceSource15() throws NullPointerException at getValue, leaving the
     * field null.
     */
    public static CacheEntry getCachedInstance15() {
        if (cachedInstance15 == null) {
            cachedInstance15 = new CacheEntry(ImagingServices.cachedInstanceSource15().getValue());
            cachedInstance15.editable = false;
        }
        return cachedInstance15;
    }

    /**
     * First call reads cachedInstanceSource16() once; later calls return that same frozen object.
     */
    public static CacheEntry getCachedInstance16() {
        if (cachedInstance16 == null) {
            cachedInstance16 = new CacheEntry(ImagingServices.cachedInstanceSource16().getValue());
            cachedInstance16.editable = false;
        }
        return cachedInstance16;
    }

    /**
     * Field 17, getter 17 and source 17 must stay paired; renumbering one alone breaks that.
     */
    public static CacheEntry getCachedInstance17() {
        if (cachedInstance17 == null) {
            cachedInstance17 = new CacheEntry(ImagingServices.cachedInstanceSource17().getValue());
            cachedInstance17.editable = false;
        }
        return cachedInstance17;
    }

    /**
     * If building from source 18 throws, the field stays null and the next call retries.
     */
    public static CacheEntry getCachedInstance18() {
        if (cachedInstance18 == null) {
            cachedInstance18 = new CacheEntry(ImagingServices.cachedInstanceSource18().getValue());
            cachedInstance18.editable = false;
        }
        return cachedInstance18;
    }

    /**
     * Shared by all callers, so editable is cleared before this entry is first returned.
     */
    public static CacheEntry getCachedInstance19() {
        if (cachedInstance19 == null) {
            cachedInstance19 = new CacheEntry(ImagingServices.cachedInstanceSource19().getValue());
            cachedInstance19.editable = false;
        }
        return cachedInstance19;
    }

    /**
     * Example: three successful calls perform one source 20 lookup and return one object three
     * times.
     */
    public static CacheEntry getCachedInstance20() {
        if (cachedInstance20 == null) {
            cachedInstance20 = new CacheEntry(ImagingServices.cachedInstanceSource20().getValue());
            cachedInstance20.editable = false;
        }
        return cachedInstance20;
    }

    /**
     * Nothing here resets cachedInstance21, so the built entry stays while the class is loaded.
     */
    public static CacheEntry getCachedInstance21() {
        if (cachedInstance21 == null) {
            cachedInstance21 = new CacheEntry(ImagingServices.cachedInstanceSource21().getValue());
            cachedInstance21.editable = false;
        }
        return cachedInstance21;
    }

    /**
     * A null from cachedInstanceSource22() throws NullPointerException at getValue, leaving the
     * field null.
     */
    public static CacheEntry getCachedInstance22() {
        if (cachedInstance22 == null) {
            cachedInstance22 = new CacheEntry(ImagingServices.cachedInstanceSource22().getValue());
            cachedInstance22.editable = false;
        }
        return cachedInstance22;
    }

    /**
     * First call reads cachedInstanceSource23() once; later calls return that same frozen object.
     */
    public static CacheEntry getCachedInstance23() {
        if (cachedInstance23 == null) {
            cachedInstance23 = new CacheEntry(ImagingServices.cachedInstanceSource23().getValue());
            cachedInstance23.editable = false;
        }
        return cachedInstance23;
    }

    /**
     * Field 24, getter 24 and source 24 must stay paired; renumbering one alone breaks that.
     */
    public static CacheEntry getCachedInstance24() {
        if (cachedInstance24 == null) {
            cachedInstance24 = new CacheEntry(ImagingServices.cachedInstanceSource24().getValue());
            cachedInstance24.editable = false;
        }
        return cachedInstance24;
    }

    /**
     * If building from source 25 throws, the field stays null and the next call retries.
     */
    public static CacheEntry getCachedInstance25() {
        if (cachedInstance25 == null) {
            cachedInstance25 = new CacheEntry(ImagingServices.cachedInstanceSource25().getValue());
            cachedInstance25.editable = false;
        }
        return cachedInstance25;
    }

    /**
     * Shared by all callers, so editable is cleared before this entry is first returned.
     */
    public static CacheEntry getCachedInstance26() {
        if (cachedInstance26 == null) {
            cachedInstance26 = new CacheEntry(ImagingServices.cachedInstanceSource26().getValue());
            cachedInstance26.editable = false;
        }
        return cachedInstance26;
    }

    /**
     * Example: three successful calls perform one source 27 lookup and return one object three
     * times.
     */
    public static CacheEntry getCachedInstance27() {
        if (cachedInstance27 == null) {
            cachedInstance27 = new CacheEntry(ImagingServices.cachedInstanceSource27().getValue());
            cachedInstance27.editable = false;
        }
        return cachedInstance27;
    }

    /**
     * Nothing here resets cachedInstance28, so the built entry stays while the class is loaded.
     */
    public static CacheEntry getCachedInstance28() {
        if (cachedInstance28 == null) {
            cachedInstance28 = new CacheEntry(ImagingServices.cachedInstanceSource28().getValue());
            cachedInstance28.editable = false;
        }
        return cachedInstance28;
    }

    /**
     * A null from cachedInstanceSource29() throws NullPointerException at getValue, leaving the
     * field null.
     */
    public static CacheEntry getCachedInstance29() {
        if (cachedInstance29 == null) {
            cachedInstance29 = new CacheEntry(ImagingServices.cachedInstanceSource29().getValue());
            cachedInstance29.editable = false;
        }
        return cachedInstance29;
    }

    /**
     * First call reads cachedInstanceSource30() once; later calls return that same frozen object.
     */
    public static CacheEntry getCachedInstance30() {
        if (cachedInstance30 == null) {
            cachedInstance30 = new CacheEntry(ImagingServices.cachedInstanceSource30().getValue());
            cachedInstance30.editable = false;
        }
        return cachedInstance30;
    }

    /**
     * Field 31, getter 31 and source 31 must stay paired; renumbering one alone breaks that.
     */
    public static CacheEntry getCachedInstance31() {
        if (cachedInstance31 == null) {
            cachedInstance31 = new CacheEntry(ImagingServices.cachedInstanceSource31().getValue());
            cachedInstance31.editable = false;
        }
        return cachedInstance31;
    }

    /**
     * If building from source 32 throws, the field stays null and the next call retries.
     */
    public static CacheEntry getCachedInstance32() {
        if (cachedInstance32 == null) {
            cachedInstance32 = new CacheEntry(ImagingServices.cachedInstanceSource32().getValue());
            cachedInstance32.editable = false;
        }
        return cachedInstance32;
    }

    /**
     * Shared by all callers, so editable is cleared before this entry is first returned.
     */
    public static CacheEntry getCachedInstance33() {
        if (cachedInstance33 == null) {
            cachedInstance33 = new CacheEntry(ImagingServices.cachedInstanceSource33().getValue());
            cachedInstance33.editable = false;
        }
        return cachedInstance33;
    }

    /**
     * Example: three successful calls perform one source 34 lookup and return one object three
     * times.
     */
    public static CacheEntry getCachedInstance34() {
        if (cachedInstance34 == null) {
            cachedInstance34 = new CacheEntry(ImagingServices.cachedInstanceSource34().getValue());
            cachedInstance34.editable = false;
        }
        return cachedInstance34;
    }

    /**
     * Nothing here resets cachedInstance35, so the built entry stays while the class is loaded.
     */
    public static CacheEntry getCachedInstance35() {
        if (cachedInstance35 == null) {
            cachedInstance35 = new CacheEntry(ImagingServices.cachedInstanceSource35().getValue());
            cachedInstance35.editable = false;
        }
        return cachedInstance35;
    }

    /**
     * A null from cachedInstanceSource36() throws NullPointerException at getValue, leaving the
     * field null.
     */
    public static CacheEntry getCachedInstance36() {
        if (cachedInstance36 == null) {
            cachedInstance36 = new CacheEntry(ImagingServices.cachedInstanceSource36().getValue());
            cachedInstance36.editable = false;
        }
        return cachedInstance36;
    }

    /**
     * First call reads cachedInstanceSource37() once; later calls return that same frozen object.
     */
    public static CacheEntry getCachedInstance37() {
        if (cachedInstance37 == null) {
            cachedInstance37 = new CacheEntry(ImagingServices.cachedInstanceSource37().getValue());
            cachedInstance37.editable = false;
        }
        return cachedInstance37;
    }

    /**
     * Field 38, getter 38 and source 38 must stay paired; renumbering one alone breaks that.
     */
    public static CacheEntry getCachedInstance38() {
        if (cachedInstance38 == null) {
            cachedInstance38 = new CacheEntry(ImagingServices.cachedInstanceSource38().getValue());
            cachedInstance38.editable = false;
        }
        return cachedInstance38;
    }

    /**
     * If building from source 39 throws, the field stays null and the next call retries.
     */
    public static CacheEntry getCachedInstance39() {
        if (cachedInstance39 == null) {
            cachedInstance39 = new CacheEntry(ImagingServices.cachedInstanceSource39().getValue());
            cachedInstance39.editable = false;
        }
        return cachedInstance39;
    }

    /**
     * Shared by all callers, so editable is cleared before this entry is first returned.
     */
    public static CacheEntry getCachedInstance40() {
        if (cachedInstance40 == null) {
            cachedInstance40 = new CacheEntry(ImagingServices.cachedInstanceSource40().getValue());
            cachedInstance40.editable = false;
        }
        return cachedInstance40;
    }

    /**
     * Example: three successful calls perform one source 41 lookup and return one object three
     * times.
     */
    public static CacheEntry getCachedInstance41() {
        if (cachedInstance41 == null) {
            cachedInstance41 = new CacheEntry(ImagingServices.cachedInstanceSource41().getValue());
            cachedInstance41.editable = false;
        }
        return cachedInstance41;
    }

    /**
     * Nothing here resets cachedInstance42, so the built entry stays while the class is loaded.
     */
    public static CacheEntry getCachedInstance42() {
        if (cachedInstance42 == null) {
            cachedInstance42 = new CacheEntry(ImagingServices.cachedInstanceSource42().getValue());
            cachedInstance42.editable = false;
        }
        return cachedInstance42;
    }

    /**
     * A null from cachedInstanceSource43() throws NullPointerException at getValue, leaving the
     * field null.
     */
    public static CacheEntry getCachedInstance43() {
        if (cachedInstance43 == null) {
            cachedInstance43 = new CacheEntry(ImagingServices.cachedInstanceSource43().getValue());
            cachedInstance43.editable = false;
        }
        return cachedInstance43;
    }

    /**
     * First call reads cachedInstanceSource44() once; later calls return that same frozen object.
     */
    public static CacheEntry getCachedInstance44() {
        if (cachedInstance44 == null) {
            cachedInstance44 = new CacheEntry(ImagingServices.cachedInstanceSource44().getValue());
            cachedInstance44.editable = false;
        }
        return cachedInstance44;
    }

    /**
     * Field 45, getter 45 and source 45 must stay paired; renumbering one alone breaks that.
     */
    public static CacheEntry getCachedInstance45() {
        if (cachedInstance45 == null) {
            cachedInstance45 = new CacheEntry(ImagingServices.cachedInstanceSource45().getValue());
            cachedInstance45.editable = false;
        }
        return cachedInstance45;
    }

    /**
     * If building from source 46 throws, the field stays null and the next call retries.
     */
    public static CacheEntry getCachedInstance46() {
        if (cachedInstance46 == null) {
            cachedInstance46 = new CacheEntry(ImagingServices.cachedInstanceSource46().getValue());
            cachedInstance46.editable = false;
        }
        return cachedInstance46;
    }

    /**
     * Shared by all callers, so editable is cleared before this entry is first returned.
     */
    public static CacheEntry getCachedInstance47() {
        if (cachedInstance47 == null) {
            cachedInstance47 = new CacheEntry(ImagingServices.cachedInstanceSource47().getValue());
            cachedInstance47.editable = false;
        }
        return cachedInstance47;
    }

    /**
     * Example: three successful calls perform one source 48 lookup and return one object three
     * times.
     */
    public static CacheEntry getCachedInstance48() {
        if (cachedInstance48 == null) {
            cachedInstance48 = new CacheEntry(ImagingServices.cachedInstanceSource48().getValue());
            cachedInstance48.editable = false;
        }
        return cachedInstance48;
    }

    /**
     * Nothing here resets cachedInstance49, so the built entry stays while the class is loaded.
     */
    public static CacheEntry getCachedInstance49() {
        if (cachedInstance49 == null) {
            cachedInstance49 = new CacheEntry(ImagingServices.cachedInstanceSource49().getValue());
            cachedInstance49.editable = false;
        }
        return cachedInstance49;
    }

    /**
     * A null from cachedInstanceSource50() throws NullPointerException at getValue, leaving the
     * field null.
     */
    public static CacheEntry getCachedInstance50() {
        if (cachedInstance50 == null) {
            cachedInstance50 = new CacheEntry(ImagingServices.cachedInstanceSource50().getValue());
            cachedInstance50.editable = false;
        }
        return cachedInstance50;
    }

    /**
     * First call reads cachedInstanceSource51() once; later calls return that same frozen object.
     */
    public static CacheEntry getCachedInstance51() {
        if (cachedInstance51 == null) {
            cachedInstance51 = new CacheEntry(ImagingServices.cachedInstanceSource51().getValue());
            cachedInstance51.editable = false;
        }
        return cachedInstance51;
    }

    /**
     * Field 52, getter 52 and source 52 must stay paired; renumbering one alone breaks that.
     */
    public static CacheEntry getCachedInstance52() {
        if (cachedInstance52 == null) {
            cachedInstance52 = new CacheEntry(ImagingServices.cachedInstanceSource52().getValue());
            cachedInstance52.editable = false;
        }
        return cachedInstance52;
    }

    /**
     * If building from source 53 throws, the field stays null and the next call retries.
     */
    public static CacheEntry getCachedInstance53() {
        if (cachedInstance53 == null) {
            cachedInstance53 = new CacheEntry(ImagingServices.cachedInstanceSource53().getValue());
            cachedInstance53.editable = false;
        }
        return cachedInstance53;
    }

    /**
     * Shared by all callers, so editable is cleared before this entry is first returned.
     */
    public static CacheEntry getCachedInstance54() {
        if (cachedInstance54 == null) {
            cachedInstance54 = new CacheEntry(ImagingServices.cachedInstanceSource54().getValue());
            cachedInstance54.editable = false;
        }
        return cachedInstance54;
    }

    /**
     * Example: three successful calls perform one source 55 lookup and return one object three
     * times.
     */
    public static CacheEntry getCachedInstance55() {
        if (cachedInstance55 == null) {
            cachedInstance55 = new CacheEntry(ImagingServices.cachedInstanceSource55().getValue());
            cachedInstance55.editable = false;
        }
        return cachedInstance55;
    }

    /**
     * Nothing here resets cachedInstance56, so the built entry stays while the class is loaded.
     */
    public static CacheEntry getCachedInstance56() {
        if (cachedInstance56 == null) {
            cachedInstance56 = new CacheEntry(ImagingServices.cachedInstanceSource56().getValue());
            cachedInstance56.editable = false;
        }
        return cachedInstance56;
    }

    /**
     * A null from cachedInstanceSource57() throws NullPointerException at getValue, leaving the
     * field null.
     */
    public static CacheEntry getCachedInstance57() {
        if (cachedInstance57 == null) {
            cachedInstance57 = new CacheEntry(ImagingServices.cachedInstanceSource57().getValue());
            cachedInstance57.editable = false;
        }
        return cachedInstance57;
    }

    /**
     * First call reads cachedInstanceSource58() once; later calls return that same frozen object.
     */
    public static CacheEntry getCachedInstance58() {
        if (cachedInstance58 == null) {
            cachedInstance58 = new CacheEntry(ImagingServices.cachedInstanceSource58().getValue());
            cachedInstance58.editable = false;
        }
        return cachedInstance58;
    }

    /**
     * Field 59, getter 59 and source 59 must stay paired; renumbering one alone breaks that.
     */
    public static CacheEntry getCachedInstance59() {
        if (cachedInstance59 == null) {
            cachedInstance59 = new CacheEntry(ImagingServices.cachedInstanceSource59().getValue());
            cachedInstance59.editable = false;
        }
        return cachedInstance59;
    }

    /**
     * If building from source 60 throws, the field stays null and the next call retries.
     */
    public static CacheEntry getCachedInstance60() {
        if (cachedInstance60 == null) {
            cachedInstance60 = new CacheEntry(ImagingServices.cachedInstanceSource60().getValue());
            cachedInstance60.editable = false;
        }
        return cachedInstance60;
    }

    /**
     * Shared by all callers, so editable is cleared before this entry is first returned.
     */
    public static CacheEntry getCachedInstance61() {
        if (cachedInstance61 == null) {
            cachedInstance61 = new CacheEntry(ImagingServices.cachedInstanceSource61().getValue());
            cachedInstance61.editable = false;
        }
        return cachedInstance61;
    }

    /**
     * Example: three successful calls perform one source 62 lookup and return one object three
     * times.
     */
    public static CacheEntry getCachedInstance62() {
        if (cachedInstance62 == null) {
            cachedInstance62 = new CacheEntry(ImagingServices.cachedInstanceSource62().getValue());
            cachedInstance62.editable = false;
        }
        return cachedInstance62;
    }

    /**
     * Nothing here resets cachedInstance63, so the built entry stays while the class is loaded.
     */
    public static CacheEntry getCachedInstance63() {
        if (cachedInstance63 == null) {
            cachedInstance63 = new CacheEntry(ImagingServices.cachedInstanceSource63().getValue());
            cachedInstance63.editable = false;
        }
        return cachedInstance63;
    }

    /**
     * A null from cachedInstanceSource64() throws NullPointerException at getValue, leaving the
     * field null.
     */
    public static CacheEntry getCachedInstance64() {
        if (cachedInstance64 == null) {
            cachedInstance64 = new CacheEntry(ImagingServices.cachedInstanceSource64().getValue());
            cachedInstance64.editable = false;
        }
        return cachedInstance64;
    }

    /**
     * First call reads cachedInstanceSource65() once; later calls return that same frozen object.
     */
    public static CacheEntry getCachedInstance65() {
        if (cachedInstance65 == null) {
            cachedInstance65 = new CacheEntry(ImagingServices.cachedInstanceSource65().getValue());
            cachedInstance65.editable = false;
        }
        return cachedInstance65;
    }

    /**
     * Field 66, getter 66 and source 66 must stay paired; renumbering one alone breaks that.
     */
    public static CacheEntry getCachedInstance66() {
        if (cachedInstance66 == null) {
            cachedInstance66 = new CacheEntry(ImagingServices.cachedInstanceSource66().getValue());
            cachedInstance66.editable = false;
        }
        return cachedInstance66;
    }

    /**
     * If building from source 67 throws, the field stays null and the next call retries.
     */
    public static CacheEntry getCachedInstance67() {
        if (cachedInstance67 == null) {
            cachedInstance67 = new CacheEntry(ImagingServices.cachedInstanceSource67().getValue());
            cachedInstance67.editable = false;
        }
        return cachedInstance67;
    }

    /**
     * Shared by all callers, so editable is cleared before this entry is first returned.
     */
    public static CacheEntry getCachedInstance68() {
        if (cachedInstance68 == null) {
            cachedInstance68 = new CacheEntry(ImagingServices.cachedInstanceSource68().getValue());
            cachedInstance68.editable = false;
        }
        return cachedInstance68;
    }

    /**
     * Example: three successful calls perform one source 69 lookup and return one object three
     * times.
     */
    public static CacheEntry getCachedInstance69() {
        if (cachedInstance69 == null) {
            cachedInstance69 = new CacheEntry(ImagingServices.cachedInstanceSource69().getValue());
            cachedInstance69.editable = false;
        }
        return cachedInstance69;
    }

    /**
     * Nothing here resets cachedInstance70, so the built entry stays while the class is loaded.
     */
    public static CacheEntry getCachedInstance70() {
        if (cachedInstance70 == null) {
            cachedInstance70 = new CacheEntry(ImagingServices.cachedInstanceSource70().getValue());
            cachedInstance70.editable = false;
        }
        return cachedInstance70;
    }

    /**
     * A null from cachedInstanceSource71() throws NullPointerException at getValue, leaving the
     * field null.
     */
    public static CacheEntry getCachedInstance71() {
        if (cachedInstance71 == null) {
            cachedInstance71 = new CacheEntry(ImagingServices.cachedInstanceSource71().getValue());
            cachedInstance71.editable = false;
        }
        return cachedInstance71;
    }

    /**
     * First call reads cachedInstanceSource72() once; later calls return that same frozen object.
     */
    public static CacheEntry getCachedInstance72() {
        if (cachedInstance72 == null) {
            cachedInstance72 = new CacheEntry(ImagingServices.cachedInstanceSource72().getValue());
            cachedInstance72.editable = false;
        }
        return cachedInstance72;
    }

    /**
     * Field 73, getter 73 and source 73 must stay paired; renumbering one alone breaks that.
     */
    public static CacheEntry getCachedInstance73() {
        if (cachedInstance73 == null) {
            cachedInstance73 = new CacheEntry(ImagingServices.cachedInstanceSource73().getValue());
            cachedInstance73.editable = false;
        }
        return cachedInstance73;
    }

    /**
     * If building from source 74 throws, the field stays null and the next call retries.
     */
    public static CacheEntry getCachedInstance74() {
        if (cachedInstance74 == null) {
            cachedInstance74 = new CacheEntry(ImagingServices.cachedInstanceSource74().getValue());
            cachedInstance74.editable = false;
        }
        return cachedInstance74;
    }

    /**
     * Shared by all callers, so editable is cleared before this entry is first returned.
     */
    public static CacheEntry getCachedInstance75() {
        if (cachedInstance75 == null) {
            cachedInstance75 = new CacheEntry(ImagingServices.cachedInstanceSource75().getValue());
            cachedInstance75.editable = false;
        }
        return cachedInstance75;
    }

    /**
     * Example: three successful calls perform one source 76 lookup and return one object three
     * times.
     */
    public static CacheEntry getCachedInstance76() {
        if (cachedInstance76 == null) {
            cachedInstance76 = new CacheEntry(ImagingServices.cachedInstanceSource76().getValue());
            cachedInstance76.editable = false;
        }
        return cachedInstance76;
    }

    /**
     * Nothing here resets cachedInstance77, so the built entry stays while the class is loaded.
     */
    public static CacheEntry getCachedInstance77() {
        if (cachedInstance77 == null) {
            cachedInstance77 = new CacheEntry(ImagingServices.cachedInstanceSource77().getValue());
            cachedInstance77.editable = false;
        }
        return cachedInstance77;
    }

    /**
     * A null from cachedInstanceSource78() throws NullPointerException at getValue, leaving the
     * field null.
     */
    public static CacheEntry getCachedInstance78() {
        if (cachedInstance78 == null) {
            cachedInstance78 = new CacheEntry(ImagingServices.cachedInstanceSource78().getValue());
            cachedInstance78.editable = false;
        }
        return cachedInstance78;
    }

    /**
     * First call reads cachedInstanceSource79() once; later calls return that same frozen object.
     */
    public static CacheEntry getCachedInstance79() {
        if (cachedInstance79 == null) {
            cachedInstance79 = new CacheEntry(ImagingServices.cachedInstanceSource79().getValue());
            cachedInstance79.editable = false;
        }
        return cachedInstance79;
    }

    /**
     * Field 80, getter 80 and source 80 must stay paired; renumbering one alone breaks that.
     */
    public static CacheEntry getCachedInstance80() {
        if (cachedInstance80 == null) {
            cachedInstance80 = new CacheEntry(ImagingServices.cachedInstanceSource80().getValue());
            cachedInstance80.editable = false;
        }
        return cachedInstance80;
    }

    /**
     * If building from source 81 throws, the field stays null and the next call retries.
     */
    public static CacheEntry getCachedInstance81() {
        if (cachedInstance81 == null) {
            cachedInstance81 = new CacheEntry(ImagingServices.cachedInstanceSource81().getValue());
            cachedInstance81.editable = false;
        }
        return cachedInstance81;
    }

    /**
     * Shared by all callers, so editable is cleared before this entry is first returned.
     */
    public static CacheEntry getCachedInstance82() {
        if (cachedInstance82 == null) {
            cachedInstance82 = new CacheEntry(ImagingServices.cachedInstanceSource82().getValue());
            cachedInstance82.editable = false;
        }
        return cachedInstance82;
    }

    /**
     * Example: three successful calls perform one source 83 lookup and return one object three
     * times.
     */
    public static CacheEntry getCachedInstance83() {
        if (cachedInstance83 == null) {
            cachedInstance83 = new CacheEntry(ImagingServices.cachedInstanceSource83().getValue());
            cachedInstance83.editable = false;
        }
        return cachedInstance83;
    }

    /**
     * Nothing here resets cachedInstance84, so the built entry stays while the class is loaded.
     */
    public static CacheEntry getCachedInstance84() {
        if (cachedInstance84 == null) {
            cachedInstance84 = new CacheEntry(ImagingServices.cachedInstanceSource84().getValue());
            cachedInstance84.editable = false;
        }
        return cachedInstance84;
    }

    /**
     * A null from cachedInstanceSource85() throws NullPointerException at getValue, leaving the
     * field null.
     */
    public static CacheEntry getCachedInstance85() {
        if (cachedInstance85 == null) {
            cachedInstance85 = new CacheEntry(ImagingServices.cachedInstanceSource85().getValue());
            cachedInstance85.editable = false;
        }
        return cachedInstance85;
    }

    /**
     * First call reads cachedInstanceSource86() once; later calls return that same frozen object.
     */
    public static CacheEntry getCachedInstance86() {
        if (cachedInstance86 == null) {
            cachedInstance86 = new CacheEntry(ImagingServices.cachedInstanceSource86().getValue());
            cachedInstance86.editable = false;
        }
        return cachedInstance86;
    }

    /**
     * Field 87, getter 87 and source 87 must stay paired; renumbering one alone breaks that.
     */
    public static CacheEntry getCachedInstance87() {
        if (cachedInstance87 == null) {
            cachedInstance87 = new CacheEntry(ImagingServices.cachedInstanceSource87().getValue());
            cachedInstance87.editable = false;
        }
        return cachedInstance87;
    }

    /**
     * If building from source 88 throws, the field stays null and the next call retries.
     */
    public static CacheEntry getCachedInstance88() {
        if (cachedInstance88 == null) {
            cachedInstance88 = new CacheEntry(ImagingServices.cachedInstanceSource88().getValue());
            cachedInstance88.editable = false;
        }
        return cachedInstance88;
    }

    /**
     * Shared by all callers, so editable is cleared before this entry is first returned.
     */
    public static CacheEntry getCachedInstance89() {
        if (cachedInstance89 == null) {
            cachedInstance89 = new CacheEntry(ImagingServices.cachedInstanceSource89().getValue());
            cachedInstance89.editable = false;
        }
        return cachedInstance89;
    }

    /**
     * Example: three successful calls perform one source 90 lookup and return one object three
     * times.
     */
    public static CacheEntry getCachedInstance90() {
        if (cachedInstance90 == null) {
            cachedInstance90 = new CacheEntry(ImagingServices.cachedInstanceSource90().getValue());
            cachedInstance90.editable = false;
        }
        return cachedInstance90;
    }

    /**
     * Nothing here resets cachedInstance91, so the built entry stays while the class is loaded.
     */
    public static CacheEntry getCachedInstance91() {
        if (cachedInstance91 == null) {
            cachedInstance91 = new CacheEntry(ImagingServices.cachedInstanceSource91().getValue());
            cachedInstance91.editable = false;
        }
        return cachedInstance91;
    }

    /**
     * A null from cachedInstanceSource92() throws NullPointerException at getValue, leaving the
     * field null.
     */
    public static CacheEntry getCachedInstance92() {
        if (cachedInstance92 == null) {
            cachedInstance92 = new CacheEntry(ImagingServices.cachedInstanceSource92().getValue());
            cachedInstance92.editable = false;
        }
        return cachedInstance92;
    }

    /**
     * First call reads cachedInstanceSource93() once; later calls return that same frozen object.
     */
    public static CacheEntry getCachedInstance93() {
        if (cachedInstance93 == null) {
            cachedInstance93 = new CacheEntry(ImagingServices.cachedInstanceSource93().getValue());
            cachedInstance93.editable = false;
        }
        return cachedInstance93;
    }

    /**
     * Field 94, getter 94 and source 94 must stay paired; renumbering one alone breaks that.
     */
    public static CacheEntry getCachedInstance94() {
        if (cachedInstance94 == null) {
            cachedInstance94 = new CacheEntry(ImagingServices.cachedInstanceSource94().getValue());
            cachedInstance94.editable = false;
        }
        return cachedInstance94;
    }

    /**
     * If building from source 95 throws, the field stays null and the next call retries.
     */
    public static CacheEntry getCachedInstance95() {
        if (cachedInstance95 == null) {
            cachedInstance95 = new CacheEntry(ImagingServices.cachedInstanceSource95().getValue());
            cachedInstance95.editable = false;
        }
        return cachedInstance95;
    }

    /**
     * Shared by all callers, so editable is cleared before this entry is first returned.
     */
    public static CacheEntry getCachedInstance96() {
        if (cachedInstance96 == null) {
            cachedInstance96 = new CacheEntry(ImagingServices.cachedInstanceSource96().getValue());
            cachedInstance96.editable = false;
        }
        return cachedInstance96;
    }

    /**
     * Example: three successful calls perform one source 97 lookup and return one object three
     * times.
     */
    public static CacheEntry getCachedInstance97() {
        if (cachedInstance97 == null) {
            cachedInstance97 = new CacheEntry(ImagingServices.cachedInstanceSource97().getValue());
            cachedInstance97.editable = false;
        }
        return cachedInstance97;
    }

    /**
     * Nothing here resets cachedInstance98, so the built entry stays while the class is loaded.
     */
    public static CacheEntry getCachedInstance98() {
        if (cachedInstance98 == null) {
            cachedInstance98 = new CacheEntry(ImagingServices.cachedInstanceSource98().getValue());
            cachedInstance98.editable = false;
        }
        return cachedInstance98;
    }

    /**
     * A null from cachedInstanceSource99() throws NullPointerException at getValue, leaving the
     * field null.
     */
    public static CacheEntry getCachedInstance99() {
        if (cachedInstance99 == null) {
            cachedInstance99 = new CacheEntry(ImagingServices.cachedInstanceSource99().getValue());
            cachedInstance99.editable = false;
        }
        return cachedInstance99;
    }

    /**
     * First call reads cachedInstanceSource100() once; later calls return that same frozen object.
     */
    public static CacheEntry getCachedInstance100() {
        if (cachedInstance100 == null) {
            cachedInstance100 = new CacheEntry(ImagingServices.cachedInstanceSource100().getValue());
            cachedInstance100.editable = false;
        }
        return cachedInstance100;
    }

    /**
     * Field 101, getter 101 and source 101 must stay paired; renumbering one alone breaks that.
     */
    public static CacheEntry getCachedInstance101() {
        if (cachedInstance101 == null) {
            cachedInstance101 = new CacheEntry(ImagingServices.cachedInstanceSource101().getValue());
            cachedInstance101.editable = false;
        }
        return cachedInstance101;
    }

    /**
     * If building from source 102 throws, the field stays null and the next call retries.
     */
    public static CacheEntry getCachedInstance102() {
        if (cachedInstance102 == null) {
            cachedInstance102 = new CacheEntry(ImagingServices.cachedInstanceSource102().getValue());
            cachedInstance102.editable = false;
        }
        return cachedInstance102;
    }

    /**
     * Shared by all callers, so editable is cleared before this entry is first returned.
     */
    public static CacheEntry getCachedInstance103() {
        if (cachedInstance103 == null) {
            cachedInstance103 = new CacheEntry(ImagingServices.cachedInstanceSource103().getValue());
            cachedInstance103.editable = false;
        }
        return cachedInstance103;
    }

    /**
     * Example: three successful calls perform one source 104 lookup and return one object three
     * times.
     */
    public static CacheEntry getCachedInstance104() {
        if (cachedInstance104 == null) {
            cachedInstance104 = new CacheEntry(ImagingServices.cachedInstanceSource104().getValue());
            cachedInstance104.editable = false;
        }
        return cachedInstance104;
    }

    /**
     * Nothing here resets cachedInstance105, so the built entry stays while the class is loaded.
     */
    public static CacheEntry getCachedInstance105() {
        if (cachedInstance105 == null) {
            cachedInstance105 = new CacheEntry(ImagingServices.cachedInstanceSource105().getValue());
            cachedInstance105.editable = false;
        }
        return cachedInstance105;
    }

    /**
     * A null from cachedInstanceSource106() throws NullPointerException at getValue, leaving the
     * field null.
     */
    public static CacheEntry getCachedInstance106() {
        if (cachedInstance106 == null) {
            cachedInstance106 = new CacheEntry(ImagingServices.cachedInstanceSource106().getValue());
            cachedInstance106.editable = false;
        }
        return cachedInstance106;
    }

    /**
     * First call reads cachedInstanceSource107() once; later calls return that same frozen object.
     */
    public static CacheEntry getCachedInstance107() {
        if (cachedInstance107 == null) {
            cachedInstance107 = new CacheEntry(ImagingServices.cachedInstanceSource107().getValue());
            cachedInstance107.editable = false;
        }
        return cachedInstance107;
    }

    /**
     * Field 108, getter 108 and source 108 must stay paired; renumbering one alone breaks that.
     */
    public static CacheEntry getCachedInstance108() {
        if (cachedInstance108 == null) {
            cachedInstance108 = new CacheEntry(ImagingServices.cachedInstanceSource108().getValue());
            cachedInstance108.editable = false;
        }
        return cachedInstance108;
    }

    /**
     * If building from source 109 throws, the field stays null and the next call retries.
     */
    public static CacheEntry getCachedInstance109() {
        if (cachedInstance109 == null) {
            cachedInstance109 = new CacheEntry(ImagingServices.cachedInstanceSource109().getValue());
            cachedInstance109.editable = false;
        }
        return cachedInstance109;
    }

    /**
     * Shared by all callers, so editable is cleared before this entry is first returned.
     */
    public static CacheEntry getCachedInstance110() {
        if (cachedInstance110 == null) {
            cachedInstance110 = new CacheEntry(ImagingServices.cachedInstanceSource110().getValue());
            cachedInstance110.editable = false;
        }
        return cachedInstance110;
    }

    /**
     * Example: three successful calls perform one source 111 lookup and return one object three
     * times.
     */
    public static CacheEntry getCachedInstance111() {
        if (cachedInstance111 == null) {
            cachedInstance111 = new CacheEntry(ImagingServices.cachedInstanceSource111().getValue());
            cachedInstance111.editable = false;
        }
        return cachedInstance111;
    }

    /**
     * Nothing here resets cachedInstance112, so the built entry stays while the class is loaded.
     */
    public static CacheEntry getCachedInstance112() {
        if (cachedInstance112 == null) {
            cachedInstance112 = new CacheEntry(ImagingServices.cachedInstanceSource112().getValue());
            cachedInstance112.editable = false;
        }
        return cachedInstance112;
    }

    /**
     * A null from cachedInstanceSource113() throws NullPointerException at getValue, leaving the
     * field null.
     */
    public static CacheEntry getCachedInstance113() {
        if (cachedInstance113 == null) {
            cachedInstance113 = new CacheEntry(ImagingServices.cachedInstanceSource113().getValue());
            cachedInstance113.editable = false;
        }
        return cachedInstance113;
    }

    /**
     * First call reads cachedInstanceSource114() once; later calls return that same frozen object.
     */
    public static CacheEntry getCachedInstance114() {
        if (cachedInstance114 == null) {
            cachedInstance114 = new CacheEntry(ImagingServices.cachedInstanceSource114().getValue());
            cachedInstance114.editable = false;
        }
        return cachedInstance114;
    }

    /**
     * Field 115, getter 115 and source 115 must stay paired; renumbering one alone breaks that.
     */
    public static CacheEntry getCachedInstance115() {
        if (cachedInstance115 == null) {
            cachedInstance115 = new CacheEntry(ImagingServices.cachedInstanceSource115().getValue());
            cachedInstance115.editable = false;
        }
        return cachedInstance115;
    }

    /**
     * If building from source 116 throws, the field stays null and the next call retries.
     */
    public static CacheEntry getCachedInstance116() {
        if (cachedInstance116 == null) {
            cachedInstance116 = new CacheEntry(ImagingServices.cachedInstanceSource116().getValue());
            cachedInstance116.editable = false;
        }
        return cachedInstance116;
    }

    /**
     * Shared by all callers, so editable is cleared before this entry is first returned.
     */
    public static CacheEntry getCachedInstance117() {
        if (cachedInstance117 == null) {
            cachedInstance117 = new CacheEntry(ImagingServices.cachedInstanceSource117().getValue());
            cachedInstance117.editable = false;
        }
        return cachedInstance117;
    }

    /**
     * Example: three successful calls perform one source 118 lookup and return one object three
     * times.
     */
    public static CacheEntry getCachedInstance118() {
        if (cachedInstance118 == null) {
            cachedInstance118 = new CacheEntry(ImagingServices.cachedInstanceSource118().getValue());
            cachedInstance118.editable = false;
        }
        return cachedInstance118;
    }

    /**
     * Nothing here resets cachedInstance119, so the built entry stays while the class is loaded.
     */
    public static CacheEntry getCachedInstance119() {
        if (cachedInstance119 == null) {
            cachedInstance119 = new CacheEntry(ImagingServices.cachedInstanceSource119().getValue());
            cachedInstance119.editable = false;
        }
        return cachedInstance119;
    }

    /**
     * A null from cachedInstanceSource120() throws NullPointerException at getValue, leaving the
     * field null.
     */
    public static CacheEntry getCachedInstance120() {
        if (cachedInstance120 == null) {
            cachedInstance120 = new CacheEntry(ImagingServices.cachedInstanceSource120().getValue());
            cachedInstance120.editable = false;
        }
        return cachedInstance120;
    }

    /**
     * First call reads cachedInstanceSource121() once; later calls return that same frozen object.
     */
    public static CacheEntry getCachedInstance121() {
        if (cachedInstance121 == null) {
            cachedInstance121 = new CacheEntry(ImagingServices.cachedInstanceSource121().getValue());
            cachedInstance121.editable = false;
        }
        return cachedInstance121;
    }

    /**
     * Field 122, getter 122 and source 122 must stay paired; renumbering one alone breaks that.
     */
    public static CacheEntry getCachedInstance122() {
        if (cachedInstance122 == null) {
            cachedInstance122 = new CacheEntry(ImagingServices.cachedInstanceSource122().getValue());
            cachedInstance122.editable = false;
        }
        return cachedInstance122;
    }

    /**
     * If building from source 123 throws, the field stays null and the next call retries.
     */
    public static CacheEntry getCachedInstance123() {
        if (cachedInstance123 == null) {
            cachedInstance123 = new CacheEntry(ImagingServices.cachedInstanceSource123().getValue());
            cachedInstance123.editable = false;
        }
        return cachedInstance123;
    }

    /**
     * Shared by all callers, so editable is cleared before this entry is first returned.
     */
    public static CacheEntry getCachedInstance124() {
        if (cachedInstance124 == null) {
            cachedInstance124 = new CacheEntry(ImagingServices.cachedInstanceSource124().getValue());
            cachedInstance124.editable = false;
        }
        return cachedInstance124;
    }

    /**
     * Example: three successful calls perform one source 125 lookup and return one object three
     * times.
     */
    public static CacheEntry getCachedInstance125() {
        if (cachedInstance125 == null) {
            cachedInstance125 = new CacheEntry(ImagingServices.cachedInstanceSource125().getValue());
            cachedInstance125.editable = false;
        }
        return cachedInstance125;
    }

    /**
     * Nothing here resets cachedInstance126, so the built entry stays while the class is loaded.
     */
    public static CacheEntry getCachedInstance126() {
        if (cachedInstance126 == null) {
            cachedInstance126 = new CacheEntry(ImagingServices.cachedInstanceSource126().getValue());
            cachedInstance126.editable = false;
        }
        return cachedInstance126;
    }

    /**
     * A null from cachedInstanceSource127() throws NullPointerException at getValue, leaving the
     * field null.
     */
    public static CacheEntry getCachedInstance127() {
        if (cachedInstance127 == null) {
            cachedInstance127 = new CacheEntry(ImagingServices.cachedInstanceSource127().getValue());
            cachedInstance127.editable = false;
        }
        return cachedInstance127;
    }

    /**
     * First call reads cachedInstanceSource128() once; later calls return that same frozen object.
     */
    public static CacheEntry getCachedInstance128() {
        if (cachedInstance128 == null) {
            cachedInstance128 = new CacheEntry(ImagingServices.cachedInstanceSource128().getValue());
            cachedInstance128.editable = false;
        }
        return cachedInstance128;
    }

    /**
     * Field 129, getter 129 and source 129 must stay paired; renumbering one alone breaks that.
     */
    public static CacheEntry getCachedInstance129() {
        if (cachedInstance129 == null) {
            cachedInstance129 = new CacheEntry(ImagingServices.cachedInstanceSource129().getValue());
            cachedInstance129.editable = false;
        }
        return cachedInstance129;
    }

    /**
     * If building from source 130 throws, the field stays null and the next call retries.
     */
    public static CacheEntry getCachedInstance130() {
        if (cachedInstance130 == null) {
            cachedInstance130 = new CacheEntry(ImagingServices.cachedInstanceSource130().getValue());
            cachedInstance130.editable = false;
        }
        return cachedInstance130;
    }

    /**
     * Shared by all callers, so editable is cleared before this entry is first returned.
     */
    public static CacheEntry getCachedInstance131() {
        if (cachedInstance131 == null) {
            cachedInstance131 = new CacheEntry(ImagingServices.cachedInstanceSource131().getValue());
            cachedInstance131.editable = false;
        }
        return cachedInstance131;
    }

    /**
     * Example: three successful calls perform one source 132 lookup and return one object three
     * times.
     */
    public static CacheEntry getCachedInstance132() {
        if (cachedInstance132 == null) {
            cachedInstance132 = new CacheEntry(ImagingServices.cachedInstanceSource132().getValue());
            cachedInstance132.editable = false;
        }
        return cachedInstance132;
    }

    /**
     * Nothing here resets cachedInstance133, so the built entry stays while the class is loaded.
     */
    public static CacheEntry getCachedInstance133() {
        if (cachedInstance133 == null) {
            cachedInstance133 = new CacheEntry(ImagingServices.cachedInstanceSource133().getValue());
            cachedInstance133.editable = false;
        }
        return cachedInstance133;
    }

    /**
     * A null from cachedInstanceSource134() throws NullPointerException at getValue, leaving the
     * field null.
     */
    public static CacheEntry getCachedInstance134() {
        if (cachedInstance134 == null) {
            cachedInstance134 = new CacheEntry(ImagingServices.cachedInstanceSource134().getValue());
            cachedInstance134.editable = false;
        }
        return cachedInstance134;
    }

    /**
     * First call reads cachedInstanceSource135() once; later calls return that same frozen object.
     */
    public static CacheEntry getCachedInstance135() {
        if (cachedInstance135 == null) {
            cachedInstance135 = new CacheEntry(ImagingServices.cachedInstanceSource135().getValue());
            cachedInstance135.editable = false;
        }
        return cachedInstance135;
    }

    /**
     * Field 136, getter 136 and source 136 must stay paired; renumbering one alone breaks that.
     */
    public static CacheEntry getCachedInstance136() {
        if (cachedInstance136 == null) {
            cachedInstance136 = new CacheEntry(ImagingServices.cachedInstanceSource136().getValue());
            cachedInstance136.editable = false;
        }
        return cachedInstance136;
    }

    /**
     * If building from source 137 throws, the field stays null and the next call retries.
     */
    public static CacheEntry getCachedInstance137() {
        if (cachedInstance137 == null) {
            cachedInstance137 = new CacheEntry(ImagingServices.cachedInstanceSource137().getValue());
            cachedInstance137.editable = false;
        }
        return cachedInstance137;
    }

    /**
     * Shared by all callers, so editable is cleared before this entry is first returned.
     */
    public static CacheEntry getCachedInstance138() {
        if (cachedInstance138 == null) {
            cachedInstance138 = new CacheEntry(ImagingServices.cachedInstanceSource138().getValue());
            cachedInstance138.editable = false;
        }
        return cachedInstance138;
    }

    /**
     * Example: three successful calls perform one source 139 lookup and return one object three
     * times.
     */
    public static CacheEntry getCachedInstance139() {
        if (cachedInstance139 == null) {
            cachedInstance139 = new CacheEntry(ImagingServices.cachedInstanceSource139().getValue());
            cachedInstance139.editable = false;
        }
        return cachedInstance139;
    }

    /**
     * Nothing here resets cachedInstance140, so the built entry stays while the class is loaded.
     */
    public static CacheEntry getCachedInstance140() {
        if (cachedInstance140 == null) {
            cachedInstance140 = new CacheEntry(ImagingServices.cachedInstanceSource140().getValue());
            cachedInstance140.editable = false;
        }
        return cachedInstance140;
    }

    /**
     * A null from cachedInstanceSource141() throws NullPointerException at getValue, leaving the
     * field null.
     */
    public static CacheEntry getCachedInstance141() {
        if (cachedInstance141 == null) {
            cachedInstance141 = new CacheEntry(ImagingServices.cachedInstanceSource141().getValue());
            cachedInstance141.editable = false;
        }
        // This is the last getter in the class, and no code in it reads the fields except these
        // getters.
        return cachedInstance141;
    }
}
