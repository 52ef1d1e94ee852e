/*
 * Builds lookup tables that map PostScript operator names to the Runnable that carries out each
 * operator, one table per calculator category. Each static builder takes one calculator, asks it
 * for each operator's Runnable and stores it under the operator's lowercase PostScript name in a
 * Dictionary created on that call, so every call yields an independent table. The tables share no
 * state. A caller that merges several must decide which entry wins for names that occur in more
 * than one table: copy, get, put, length, forall and token.
 */
package com.aspose.imaging.internal.postscript;

import com.aspose.imaging.internal.calculator.ArrayCalculator;
import com.aspose.imaging.internal.calculator.CacheCalculator;
import com.aspose.imaging.internal.calculator.ControlCalculator;
import com.aspose.imaging.internal.calculator.DeviceCalculator;
import com.aspose.imaging.internal.calculator.DictionaryCalculator;
import com.aspose.imaging.internal.calculator.FileCalculator;
import com.aspose.imaging.internal.calculator.FontCalculator;
import com.aspose.imaging.internal.calculator.GraphicsStateCalculator;
import com.aspose.imaging.internal.calculator.MatrixCalculator;
import com.aspose.imaging.internal.calculator.MiscCalculator;
import com.aspose.imaging.internal.calculator.PageCalculator;
import com.aspose.imaging.internal.calculator.PathCalculator;
import com.aspose.imaging.internal.calculator.PatternCalculator;
import com.aspose.imaging.internal.calculator.PsCalculator;
import com.aspose.imaging.internal.calculator.RelationalCalculator;
import com.aspose.imaging.internal.calculator.ResourceCalculator;
import com.aspose.imaging.internal.calculator.StackCalculator;
import com.aspose.imaging.internal.calculator.StringCalculator;
import com.aspose.imaging.internal.calculator.SystemParamsCalculator;
import com.aspose.imaging.internal.calculator.TypeCalculator;
import com.aspose.imaging.internal.calculator.VmCalculator;
import com.aspose.imaging.system.collections.Generic.Dictionary;

/**
 * Provides access to different sets of operator meta data for mapping with operator list from Calculator classes.
 *
 */
public final class OperatorTables {
    /**
     * Thirteen entries: the six comparisons, the logical and bitwise operators, bitshift, and true
     * and false, which are registered as operators too. Each calculator method is called here,
     * once, at build time, and the table keeps the Runnable it returns, so executing an entry
     * later does not call gtOperator or its siblings again. A null calculator fails with a
     * NullPointerException on the first of these calls, before anything is stored.
     */
    public static Dictionary<String, Runnable> buildRelationalOperators(RelationalCalculator operators) {
        // A fresh Dictionary per call, so changing one built table never affects another built
        // from the same calculator.
        Dictionary<String, Runnable> retval = new Dictionary<String, Runnable>();
        retval.addItem("gt", operators.gtOperator());
        retval.addItem("ge", operators.geOperator());
        retval.addItem("lt", operators.ltOperator());
        retval.addItem("le", operators.leOperator());
        retval.addItem("eq", operators.eqOperator());
        retval.addItem("ne", operators.neOperator());
        retval.addItem("and", operators.andOperator());
        retval.addItem("or", operators.orOperator());
        retval.addItem("xor", operators.xorOperator());
        retval.addItem("not", operators.notOperator());
        retval.addItem("true", operators.trueOperator());
        retval.addItem("false", operators.falseOperator());
        retval.addItem("bitshift", operators.bitShiftOperator());
        return retval;
    }

    /**
     * Thirteen entries: type, the cv conversions, the xcheck, rcheck and wcheck access checks and
     * the three operators that reduce access. The keys use PostScript spelling, not Java method
     * names, so executeOnlyOperator is stored under executeonly and readOnlyOperator under
     * readonly. A lookup must use these lowercase keys.
     */
    public static Dictionary<String, Runnable> buildTypeOperators(TypeCalculator operators) {
        Dictionary<String, Runnable> retval = new Dictionary<String, Runnable>();
        retval.addItem("type", operators.typeOperator());
        retval.addItem("cvlit", operators.cvlitOperator());
        retval.addItem("cvx", operators.cvxOperator());
        retval.addItem("cvr", operators.cvrOperator());
        retval.addItem("cvs", operators.cvsOperator());
        retval.addItem("cvi", operators.cviOperator());
        retval.addItem("cvn", operators.cvnOperator());
        retval.addItem("xcheck", operators.xcheckOperator());
        retval.addItem("rcheck", operators.rcheckOperator());
        retval.addItem("wcheck", operators.wcheckOperator());
        retval.addItem("executeonly", operators.executeOnlyOperator());
        retval.addItem("readonly", operators.readOnlyOperator());
        retval.addItem("noaccess", operators.noAccessOperator());
        return retval;
    }

    /**
     * Thirteen entries: exec, the if and ifelse conditionals, the for, repeat and loop loops,
     * exit, the stop and stopped pair, the two execution-stack queries, quit and start. Each
     * Runnable is fetched from the control calculator at build time, like the other builders that
     * call a factory method.
     */
    public static Dictionary<String, Runnable> buildControlOperators(ControlCalculator operators) {
        Dictionary<String, Runnable> retval = new Dictionary<String, Runnable>();
        retval.addItem("exec", operators.execOperator());
        retval.addItem("if", operators.ifOperator());
        retval.addItem("ifelse", operators.ifElseOperator());
        retval.addItem("for", operators.forOperator());
        retval.addItem("repeat", operators.repeatOperator());
        retval.addItem("loop", operators.loopOperator());
        retval.addItem("exit", operators.exitOperator());
        retval.addItem("stop", operators.stopOperator());
        retval.addItem("stopped", operators.stoppedOperator());
        retval.addItem("countexecstack", operators.countExecStackOperator());
        retval.addItem("execstack", operators.execStackOperator());
        retval.addItem("quit", operators.quitOperator());
        retval.addItem("start", operators.startOperator());
        return retval;
    }

    /**
     * Twenty-two entries covering dictionary creation, the dictionary stack, definition, lookup
     * and iteration. The << and >> delimiters are stored here as ordinary operator names, next to
     * dict. length, get, put, copy and forall also appear in the string and array tables, and copy
     * in the stack table as well. In PostScript these names act on whatever operand type is on the
     * stack, so merging the tables needs a rule for these keys.
     */
    public static Dictionary<String, Runnable> buildDictionaryOperators(DictionaryCalculator operators) {
        Dictionary<String, Runnable> retval = new Dictionary<String, Runnable>();
        retval.addItem("<<", operators.openDictOperator());
        retval.addItem(">>", operators.closeDictOperator());
        retval.addItem("dict", operators.dictOperator());
        retval.addItem("length", operators.lengthOperator());
        retval.addItem("maxlength", operators.maxLengthOperator());
        retval.addItem("begin", operators.beginOperator());
        retval.addItem("end", operators.endOperator());
        retval.addItem("def", operators.defOperator());
        retval.addItem("undef", operators.undefOperator());
        retval.addItem("load", operators.loadOperator());
        retval.addItem("store", operators.storeOperator());
        retval.addItem("get", operators.getOperator());
        retval.addItem("put", operators.putOperator());
        retval.addItem("known", operators.knownOperator());
        retval.addItem("where", operators.whereOperator());
        retval.addItem("copy", operators.copyOperator());
        retval.addItem("forall", operators.forAllOperator());
        retval.addItem("currentdict", operators.currentDictOperator());
        retval.addItem("statusdict", operators.statusDictOperator());
        retval.addItem("internaldict", operators.internalDictOperator());
        retval.addItem("countdictstack", operators.countDictStackOperator());
        retval.addItem("dictstack", operators.dictStackOperator());
        return retval;
    }

    /**
     * Forty-three entries, most of them set/current pairs for one graphics-state parameter, such
     * as setflat and currentflat. save and restore sit here with gsave, grestore, grestoreall,
     * clipsave and cliprestore rather than in the VM table. setlinewidth is not here: the path
     * table registers it.
     */
    public static Dictionary<String, Runnable> buildGraphicsStateOperators(GraphicsStateCalculator operators) {
        Dictionary<String, Runnable> retval = new Dictionary<String, Runnable>();
        retval.addItem("save", operators.saveOperator());
        retval.addItem("restore", operators.restoreOperator());
        retval.addItem("gsave", operators.gsaveOperator());
        retval.addItem("grestore", operators.grestoreOperator());
        retval.addItem("grestoreall", operators.grestoreAllOperator());
        retval.addItem("clipsave", operators.clipSaveOperator());
        retval.addItem("cliprestore", operators.clipRestoreOperator());
        retval.addItem("setlinecap", operators.setLineCapOperator());
        retval.addItem("currentlinecap", operators.currentLineCapOperator());
        retval.addItem("setlinejoin", operators.setLineJoinOperator());
        retval.addItem("currentlinejoin", operators.currentLineJoinOperator());
        retval.addItem("setmiterlimit", operators.setMiterLimitOperator());
        // setstrokeadjust and currentstrokeadjust come between setmiterlimit and
        // currentmiterlimit. Insertion order does not change which Runnable a key maps to.
        retval.addItem("setstrokeadjust", operators.setStrokeAdjustOperator());
        retval.addItem("currentstrokeadjust", operators.currentStrokeAdjustOperator());
        retval.addItem("currentmiterlimit", operators.currentMiterLimitOperator());
        retval.addItem("setdash", operators.setDashOperator());
        retval.addItem("currentdash", operators.currentDashOperator());
        retval.addItem("setcolorspace", operators.setColorSpaceOperator());
        retval.addItem("currentcolorspace", operators.currentColorSpaceOperator());
        retval.addItem("settransfer", operators.setTransferOperator());
        retval.addItem("currenttransfer", operators.currentTransferOperator());
        retval.addItem("setcolortransfer", operators.setColorTransferOperator());
        retval.addItem("currentcolortransfer", operators.currentColorTransferOperator());
        retval.addItem("setblackgeneration", operators.setBlackGenerationOperator());
        retval.addItem("currentblackgeneration", operators.currentBlackGenerationOperator());
        retval.addItem("setundercolorremoval", operators.setUnderColorRemovalOperator());
        retval.addItem("currentundercolorremoval", operators.currentUnderColorRemovalOperator());
        retval.addItem("setflat", operators.setFlatOperator());
        retval.addItem("currentflat", operators.currentFlatOperator());
        retval.addItem("setoverprint", operators.setOverprintOperator());
        retval.addItem("currentoverprint", operators.currentOverprintOperator());
        retval.addItem("setcolor", operators.setColorOperator());
        retval.addItem("currentcolor", operators.currentColorOperator());
        retval.addItem("setgray", operators.setGrayOperator());
        retval.addItem("currentgray", operators.currentGrayOperator());
        retval.addItem("setrgbcolor", operators.setRgbColorOperator());
        retval.addItem("currentrgbcolor", operators.currentRgbColorOperator());
        retval.addItem("setcmykcolor", operators.setCmykColorOperator());
        retval.addItem("currentcmykcolor", operators.currentCmykColorOperator());
        retval.addItem("setscreen", operators.setScreenOperator());
        retval.addItem("currentscreen", operators.currentScreenOperator());
        retval.addItem("sethalftone", operators.setHalftoneOperator());
        retval.addItem("currenthalftone", operators.currentHalftoneOperator());
        return retval;
    }

    /**
     * Thirty-four entries from the path calculator. They cover path construction (moveto, lineto,
     * their relative forms, arc, curveto, closepath, charpath), painting (fill, eofill, rectfill,
     * shfill, stroke), the three image operators, every show variant and clipping. setbbox and
     * pathbbox also belong to it. setlinewidth is registered here, so a lookup for it must include
     * this table and not only the graphics-state one.
     */
    public static Dictionary<String, Runnable> buildPathOperators(PathCalculator operators) {
        Dictionary<String, Runnable> retval = new Dictionary<String, Runnable>();
        retval.addItem("currentpoint", operators.currentPointOperator());
        retval.addItem("moveto", operators.moveToOperator());
        retval.addItem("rmoveto", operators.rMoveToOperator());
        retval.addItem("lineto", operators.lineToOperator());
        retval.addItem("rlineto", operators.rLineToOperator());
        retval.addItem("arc", operators.arcOperator());
        retval.addItem("curveto", operators.curveToOperator());
        retval.addItem("fill", operators.fillOperator());
        retval.addItem("rectfill", operators.rectFillOperator());
        retval.addItem("eofill", operators.eoFillOperator());
        retval.addItem("shfill", operators.shFillOperator());
        retval.addItem("stroke", operators.strokeOperator());
        retval.addItem("setlinewidth", operators.setLineWidthOperator());
        retval.addItem("newpath", operators.newPathOperator());
        retval.addItem("closepath", operators.closePathOperator());
        retval.addItem("charpath", operators.charPathOperator());
        retval.addItem("image", operators.imageOperator());
        retval.addItem("colorimage", operators.colorImageOperator());
        retval.addItem("imagemask", operators.imageMaskOperator());
        retval.addItem("show", operators.showOperator());
        retval.addItem("ashow", operators.aShowOperator());
        retval.addItem("widthshow", operators.widthShowOperator());
        retval.addItem("awidthshow", operators.aWidthShowOperator());
        retval.addItem("xshow", operators.xShowOperator());
        retval.addItem("yshow", operators.yShowOperator());
        retval.addItem("xyshow", operators.xyShowOperator());
        retval.addItem("cshow", operators.cShowOperator());
        retval.addItem("clippath", operators.clipPathOperator());
        retval.addItem("initclip", operators.initClipOperator());
        retval.addItem("clip", operators.clipOperator());
        retval.addItem("setbbox", operators.setBBoxOperator());
        retval.addItem("pathbbox", operators.pathBBoxOperator());
        retval.addItem("eoclip", operators.eoClipOperator());
        retval.addItem("rectclip", operators.rectClipOperator());
        return retval;
    }

    /**
     * Nine entries for reading input: filter, read, readstring, readline, readhexstring,
     * currentfile, flushfile, status and token. token also appears in the string table, where it
     * comes from the string calculator.
     */
    public static Dictionary<String, Runnable> buildFileOperators(FileCalculator operators) {
        Dictionary<String, Runnable> retval = new Dictionary<String, Runnable>();
        retval.addItem("filter", operators.filterOperator());
        retval.addItem("read", operators.readOperator());
        retval.addItem("readstring", operators.readStringOperator());
        retval.addItem("flushfile", operators.flushFileOperator());
        retval.addItem("currentfile", operators.currentFileOperator());
        retval.addItem("readline", operators.readLineOperator());
        retval.addItem("token", operators.tokenOperator());
        retval.addItem("status", operators.statusOperator());
        retval.addItem("readhexstring", operators.readHexStringOperator());
        return retval;
    }

    /**
     * Seven entries for finding, scaling, transforming, defining and selecting fonts, plus
     * stringwidth. The show family that paints text is in the path table, not here.
     */
    public static Dictionary<String, Runnable> buildFontOperators(FontCalculator operators) {
        Dictionary<String, Runnable> retval = new Dictionary<String, Runnable>();
        retval.addItem("stringwidth", operators.stringWidthOperator());
        retval.addItem("definefont", operators.defineFontOperator());
        retval.addItem("findfont", operators.findFontOperator());
        retval.addItem("scalefont", operators.scaleFontOperator());
        retval.addItem("makefont", operators.makeFontOperator());
        retval.addItem("setfont", operators.setFontOperator());
        retval.addItem("selectfont", operators.selectFontOperator());
        return retval;
    }

    /**
     * A single-entry table holding only cachestatus.
     */
    public static Dictionary<String, Runnable> buildCacheOperators(CacheCalculator operators) {
        Dictionary<String, Runnable> retval = new Dictionary<String, Runnable>();
        retval.addItem("cachestatus", operators.cacheStatusOperator());
        return retval;
    }

    /**
     * Two entries that set and read the global allocation mode. save and restore are registered in
     * the graphics-state table, not this one.
     */
    public static Dictionary<String, Runnable> buildVmOperators(VmCalculator operators) {
        Dictionary<String, Runnable> retval = new Dictionary<String, Runnable>();
        retval.addItem("setglobal", operators.setGlobalOperator());
        retval.addItem("currentglobal", operators.currentGlobalOperator());
        return retval;
    }

    /**
     * Two entries: makepattern, and setpattern to install the result.
     */
    public static Dictionary<String, Runnable> buildPatternOperators(PatternCalculator operators) {
        Dictionary<String, Runnable> retval = new Dictionary<String, Runnable>();
        retval.addItem("makepattern", operators.makePatternOperator());
        retval.addItem("setpattern", operators.setPatternOperator());
        return retval;
    }

    /**
     * Four entries, set/current pairs for system parameters and for user parameters.
     */
    public static Dictionary<String, Runnable> buildSystemParamOperators(SystemParamsCalculator operators) {
        Dictionary<String, Runnable> retval = new Dictionary<String, Runnable>();
        retval.addItem("setsystemparams", operators.setSystemParamsOperator());
        retval.addItem("currentsystemparams", operators.currentSystemParamsOperator());
        retval.addItem("setuserparams", operators.setUserParamsOperator());
        retval.addItem("currentuserparams", operators.currentUserParamsOperator());
        return retval;
    }

    /**
     * Five entries for defining, removing, finding, querying and enumerating named resources.
     */
    public static Dictionary<String, Runnable> buildResourceOperators(ResourceCalculator operators) {
        Dictionary<String, Runnable> retval = new Dictionary<String, Runnable>();
        retval.addItem("defineresource", operators.defineResourceOperator());
        retval.addItem("undefineresource", operators.undefineResourceOperator());
        retval.addItem("findresource", operators.findResourceOperator());
        retval.addItem("resourcestatus", operators.resourceStatusOperator());
        retval.addItem("resourceforall", operators.resourceForAllOperator());
        return retval;
    }

    /**
     * Five entries: showpage and copypage, the set/current pair for page device settings, and
     * nulldevice.
     */
    public static Dictionary<String, Runnable> buildPageOperators(PageCalculator operators) {
        Dictionary<String, Runnable> retval = new Dictionary<String, Runnable>();
        retval.addItem("showpage", operators.showPageOperator());
        retval.addItem("copypage", operators.copyPageOperator());
        retval.addItem("setpagedevice", operators.setPageDeviceOperator());
        retval.addItem("currentpagedevice", operators.currentPageDeviceOperator());
        retval.addItem("nulldevice", operators.nullDeviceOperator());
        return retval;
    }

    /**
     * Unlike the other builders, this one does not ask the calculator for a Runnable. It wraps
     * deviceInfo in an anonymous Runnable, so deviceInfo runs each time the entry executes rather
     * than once here. The parameter is final because the anonymous class captures it. For the same
     * reason a null calculator is not detected at build time and fails only when the entry runs.
     */
    public static Dictionary<String, Runnable> buildDeviceOperators(final DeviceCalculator operators) {
        Dictionary<String, Runnable> retval = new Dictionary<String, Runnable>();
        retval.addItem("deviceinfo", new Runnable() {
            @Override
            public void run() {
                // Called on every execution of the deviceinfo entry, and any result it returns is
                // discarded, since Runnable.run returns void.
                operators.deviceInfo();
            }
        });
        return retval;
    }

    /**
     * Four entries from the misc calculator, not only bind: bind, version, product and null. null
     * is registered as an operator name here, in the same way true and false are in the relational
     * table.
     */
    public static Dictionary<String, Runnable> buildBindOperators(MiscCalculator operators) {
        Dictionary<String, Runnable> retval = new Dictionary<String, Runnable>();
        retval.addItem("bind", operators.bindOperator());
        retval.addItem("version", operators.versionOperator());
        retval.addItem("product", operators.productOperator());
        retval.addItem("null", operators.nullOperator());
        return retval;
    }

    /**
     * Arithmetic and math entries built from the PostScript calculator. Most keys map to a factory
     * method of the same name. The exceptions follow PostScript semantics: atan takes two
     * operands, exp raises a base to an exponent, and log is base 10.
     */
    public static Dictionary<String, Runnable> buildArithmeticOperators(PsCalculator operators) {
        Dictionary<String, Runnable> retval = new Dictionary<String, Runnable>();
        retval.addItem("add", operators.addOperator());
        retval.addItem("sub", operators.subOperator());
        retval.addItem("mul", operators.mulOperator());
        retval.addItem("div", operators.divOperator());
        retval.addItem("idiv", operators.idivOperator());
        retval.addItem("mod", operators.modOperator());
        retval.addItem("neg", operators.negOperator());
        retval.addItem("abs", operators.absOperator());
        retval.addItem("ceiling", operators.ceilingOperator());
        retval.addItem("floor", operators.floorOperator());
        retval.addItem("round", operators.roundOperator());
        retval.addItem("truncate", operators.truncateOperator());
        retval.addItem("sqrt", operators.sqrtOperator());
        // PostScript atan takes a numerator and a denominator, so it is backed by the two-argument
        // atan2 operator rather than a one-argument arctangent.
        retval.addItem("atan", operators.atan2Operator());
        retval.addItem("cos", operators.cosOperator());
        retval.addItem("sin", operators.sinOperator());
        // exp takes a base and an exponent, for example 2 3 exp gives 8, which is why a pow
        // operator serves it.
        retval.addItem("exp", operators.powOperator());
        retval.addItem("ln", operators.lnOperator());
        // log is the base-10 logarithm, for example 100 log gives 2, while ln just above is the
        // natural logarithm.
        retval.addItem("log", operators.log10Operator());
        retval.addItem("rand", operators.pushStackSize());
        retval.addItem("srand", operators.resizeStack());
        retval.addItem("rrand", operators.pushPrecision());
        return retval;
    }

    /**
     * Eleven entries for the operand stack: pop, exch, dup, copy, index, roll, clear, count and
     * the mark family. copy here is the stack form. The same key appears in the dictionary, string
     * and array tables, so a merged table holds only one of these Runnables under copy.
     */
    public static Dictionary<String, Runnable> buildStackOperators(StackCalculator operators) {
        Dictionary<String, Runnable> retval = new Dictionary<String, Runnable>();
        retval.addItem("pop", operators.popOperator());
        retval.addItem("exch", operators.exchOperator());
        retval.addItem("dup", operators.dupOperator());
        retval.addItem("copy", operators.copyOperator());
        retval.addItem("index", operators.indexOperator());
        retval.addItem("roll", operators.rollOperator());
        retval.addItem("clear", operators.clearOperator());
        retval.addItem("count", operators.countOperator());
        retval.addItem("mark", operators.markOperator());
        retval.addItem("cleartomark", operators.clearToMarkOperator());
        retval.addItem("counttomark", operators.countToMarkOperator());
        return retval;
    }

    /**
     * Eleven entries for string creation, access, sub-ranges, copying, iteration and searching.
     * length, get, put, getinterval, putinterval, copy and forall repeat keys from the array
     * table, and several from the dictionary table. token repeats the file table's key. Each keeps
     * its own Runnable only within this table.
     */
    public static Dictionary<String, Runnable> buildStringOperators(StringCalculator operators) {
        Dictionary<String, Runnable> retval = new Dictionary<String, Runnable>();
        retval.addItem("string", operators.stringOperator());
        retval.addItem("length", operators.lengthOperator());
        retval.addItem("get", operators.getOperator());
        retval.addItem("put", operators.putOperator());
        retval.addItem("getinterval", operators.getIntervalOperator());
        retval.addItem("putinterval", operators.putIntervalOperator());
        retval.addItem("copy", operators.copyOperator());
        retval.addItem("forall", operators.forAllOperator());
        retval.addItem("anchorsearch", operators.anchorSearchOperator());
        retval.addItem("search", operators.searchOperator());
        retval.addItem("token", operators.tokenOperator());
        return retval;
    }

    /**
     * Fifteen entries. The [ and ] delimiters are stored as operator names here, as << and >> are
     * in the dictionary table. The packing pair setpacking and currentpacking sits alongside
     * packedarray. aload and astore occur only in this table. The other access and iteration keys
     * collide with the string and dictionary tables.
     */
    public static Dictionary<String, Runnable> buildArrayOperators(ArrayCalculator operators) {
        Dictionary<String, Runnable> retval = new Dictionary<String, Runnable>();
        retval.addItem("[", operators.openArrayOperator());
        retval.addItem("]", operators.closeArrayOperator());
        retval.addItem("array", operators.arrayOperator());
        retval.addItem("length", operators.lengthOperator());
        retval.addItem("get", operators.getOperator());
        retval.addItem("put", operators.putOperator());
        retval.addItem("getinterval", operators.getIntervalOperator());
        retval.addItem("putinterval", operators.putIntervalOperator());
        retval.addItem("aload", operators.aloadOperator());
        retval.addItem("astore", operators.astoreOperator());
        retval.addItem("copy", operators.copyOperator());
        retval.addItem("forall", operators.forAllOperator());
        retval.addItem("packedarray", operators.packedArrayOperator());
        retval.addItem("setpacking", operators.setPackingOperator());
        retval.addItem("currentpacking", operators.currentPackingOperator());
        return retval;
    }

    /**
     * Sixteen entries for creating, reading and setting matrices, for translate, scale, rotate and
     * concat, for the four transform variants and for inversion. defaultmatrix and identmatrix are
     * separate entries from matrix and initmatrix, each with its own factory method.
     */
    public static Dictionary<String, Runnable> buildMatrixOperators(MatrixCalculator operators) {
        Dictionary<String, Runnable> retval = new Dictionary<String, Runnable>();
        retval.addItem("matrix", operators.matrixOperator());
        retval.addItem("initmatrix", operators.initMatrixOperator());
        retval.addItem("identmatrix", operators.identMatrixOperator());
        retval.addItem("defaultmatrix", operators.defaultMatrixOperator());
        retval.addItem("currentmatrix", operators.currentMatrixOperator());
        retval.addItem("setmatrix", operators.setMatrixOperator());
        retval.addItem("translate", operators.translateOperator());
        retval.addItem("scale", operators.scaleOperator());
        retval.addItem("rotate", operators.rotateOperator());
        retval.addItem("concat", operators.concatOperator());
        retval.addItem("concatmatrix", operators.concatMatrixOperator());
        retval.addItem("transform", operators.transformOperator());
        retval.addItem("dtransform", operators.dTransformOperator());
        retval.addItem("itransform", operators.iTransformOperator());
        retval.addItem("idtransform", operators.idTransformOperator());
        retval.addItem("invertmatrix", operators.invertMatrixOperator());
        return retval;
    }

    /**
     * Private and empty, so the class cannot be instantiated. Every builder is static and keeps no
     * state between calls.
     */
    private OperatorTables() {
    }
}
