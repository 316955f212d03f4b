/*
 * Gives each request kind that the package can build a fixed integer code. In TM1Group and
 * TM1Hierarchy, a code is used in one of two ways. It can be wrapped in a TM1Val and stored at
 * index 0 of a request array, followed by the operands and an object that receives the result, and
 * that array is handed to the server's deferredRequest. Or it can be passed as the first argument
 * of defReq. The class holds only static final int constants, so it has no state and no call order
 * of its own. Values climb from 0 with gaps, and no two names share a value.
 */
package com.brirelor.tm1;

// Internally used function codes

class TM1FnCodes {
    /**
     * Zero is bound to the name Null. It is an ordinary int like the rest and has nothing to do
     * with a Java null reference. No request built in TM1Group or TM1Hierarchy uses it.
     */
    static final int Null                                  =   0;    
    /**
     * Every field is a package-private static final int set from a literal, so it is a
     * compile-time constant and the Java compiler copies the number into each class that reads it.
     * A changed value here reaches only the classes in com.brirelor.tm1 that are recompiled. Code
     * outside the package cannot refer to these names at all.
     */
    static final int SystemServerConnect                   =   1;
    static final int SystemServerDisconnect                =   2;
    static final int SystemServerConnectUnique             =   3;
    static final int SystemServer1001                      =   4;
    static final int SystemServerConnectIntegratedLogin    =   5;
    static final int SystemServerGetSSPIInfo               =   6;
    /**
     * The value 7 is bound to no name here, because the sequence goes from 6 straight to 8. From 8
     * up to 309, each declaration is exactly one more than the one before it, so within that span
     * a code can be confirmed by counting declarations from here.
     */
    static final int SystemServerConnectWithCAMPassport    =   8;
    static final int SystemServerConnectWithCAMNamespace   =   9;
    static final int SystemServerDistributedConnect        =  10;
    /**
     * The Blob names take the consecutive values 11 to 15. BlobCreateFromFile (218),
     * BlobCreateFromDir (299) and BlobOpenEx (463) share the prefix but sit far away in value, so
     * names with a common prefix cannot be assumed to occupy one range.
     */
    static final int BlobCreate                            =  11;
    static final int BlobClose                             =  12;
    static final int BlobOpen                              =  13;
    static final int BlobStringGet                         =  14;
    static final int BlobStringPut                         =  15;
    static final int ServerPasswordChange                  =  16;
    /**
     * ServerLogOpen, ServerLogNext and ServerLogClose take 17, 18 and 19. The same Open, Next,
     * Close naming reappears for ServerMessageLog (139 to 141) and ProcessLog (159 to 161).
     * ServerFile (190 to 192) follows it too, with NextLinesGet in place of Next.
     */
    static final int ServerLogOpen                         =  17;
    static final int ServerLogNext                         =  18;
    static final int ServerLogClose                        =  19;
    static final int ServerTraceOn                         =  20;
    static final int ServerTraceOff                        =  21;
    /**
     * ObjectDestroy, ObjectDelete and ObjectFileDelete are three separate codes, 22, 23 and 24.
     */
    static final int ObjectDestroy                         =  22;
    static final int ObjectDelete                          =  23;
    static final int ObjectFileDelete                      =  24;
    static final int ObjectFileLoad                        =  25;
    static final int ObjectFileSave                        =  26;
    static final int ObjectSecurityLock                    =  27;
    static final int ObjectSecurityRelease                 =  28;
    static final int ObjectSecurityReserve                 =  29;
    static final int ObjectSecurityUnLock                  =  30;
    static final int ObjectSecurityRightGet                =  31;
    static final int ObjectSecurityRightSet                =  32;
    /**
     * ObjectRegister is the code TM1Hierarchy.register puts at index 0 of a five-element request.
     * Index 1 holds the dimension, index 2 the hierarchy being registered, index 3 the name as a
     * TM1Val, and index 4 a fresh TM1Hierarchy that the method returns once deferredRequest has
     * been called. For example, register(dim, "Regions") builds the array [33, dim, this,
     * "Regions", newHierarchy].
     */
    static final int ObjectRegister                        =  33;
    /**
     * Both TM1Group.duplicate and TM1Hierarchy.duplicate place ObjectDuplicate at index 0 of a
     * three-element request. Index 1 is the object being copied, and index 2 is a new object of
     * the same class bound to the same server, which each method returns. A group duplicate
     * therefore builds [34, group, newGroup] before calling deferredRequest.
     */
    static final int ObjectDuplicate                       =  34;
    /**
     * Property access takes four codes: 35 and 37 are the get and set pair, and 36 and 38 are
     * their ByName counterparts. ObjectPropertySetNoWriteDataLock is a further setter at 235, far
     * from this block.
     */
    static final int ObjectPropertyGet                     =  35;
    static final int ObjectPropertyByNameGet               =  36;
    static final int ObjectPropertySet                     =  37;
    static final int ObjectPropertyByNameSet               =  38;
    /**
     * The object-list names run from 39 to 44. The private-list names from 45 to 52 repeat part of
     * that set under the ObjectPrivate prefix, and ObjectPrivateRegisterTemporary is a separate
     * code at 215.
     */
    static final int ObjectListCountGet                    =  39;
    static final int ObjectListHandleByIndexGet            =  40;
    static final int ObjectListHandleByNameGet             =  41;
    static final int ObjectListIndexByNameGet              =  42;
    static final int ObjectListDefaultGet                  =  43;
    static final int ObjectListDefaultSet                  =  44;
    static final int ObjectPrivateListDefaultGet           =  45;
    static final int ObjectPrivateListDefaultSet           =  46;
    static final int ObjectPrivateRegister                 =  47;
    static final int ObjectPrivateDelete                   =  48;
    static final int ObjectPrivatePublish                  =  49;
    static final int ObjectPrivateListCountGet             =  50;
    static final int ObjectPrivateListHandleByIndexGet     =  51;
    static final int ObjectPrivateListHandleByNameGet      =  52;
    static final int ObjectAttributeInsert                 =  53;
    static final int ObjectAttributeDelete                 =  54;
    static final int ObjectAttributeValueGet               =  55;
    static final int ObjectAttributeValueSet               =  56;
    /**
     * Client and group names fill 57 to 63, and GroupAdd (63) is the last value before the
     * Dimension block starts at 64.
     */
    static final int ClientAdd                             =  57;
    static final int ClientGroupAssign                     =  58;
    static final int ClientGroupIsAssigned                 =  59;
    static final int ClientGroupRemove                     =  60;
    static final int ClientPasswordAssign                  =  61;
    static final int ClientDisconnect                      =  62;
    static final int GroupAdd                              =  63;
    /**
     * The Dimension names run from 64 to 71. The values 441 to 444 later repeat four of these
     * element names with a Direct suffix, as separate codes.
     */
    static final int DimensionCreateEmpty                  =  64;
    static final int DimensionElementInsert                =  65;
    static final int DimensionElementDelete                =  66;
    static final int DimensionElementComponentAdd          =  67;
    static final int DimensionElementComponentDelete       =  68;
    static final int DimensionElementComponentWeightGet    =  69;
    static final int DimensionCheck                        =  70;
    static final int DimensionUpdate                       =  71;
    /**
     * The Rule names take 72 to 78, one per declaration.
     */
    static final int RuleCreateEmpty                       =  72;
    static final int RuleLineGet                           =  73;
    static final int RuleLineInsert                        =  74;
    static final int RuleLineDelete                        =  75;
    static final int RuleCheck                             =  76;
    static final int RuleAttach                            =  77;
    static final int RuleDetach                            =  78;
    /**
     * The Subset run from 79 to 103 is the longest single family in the table. Later subset names
     * have values outside it, such as SubsetElementUniqueName (189), SubsetBasisSet (194) and
     * SubsetMultiSelectByIndex (414).
     */
    static final int SubsetCreateEmpty                     =  79;
    static final int SubsetCreateByExpression              =  80;
    static final int SubsetAll                             =  81;
    static final int SubsetInsertSubset                    =  82;
    static final int SubsetInsertElement                   =  83;
    static final int SubsetSelectNone                      =  84;
    static final int SubsetSelectByIndex                   =  85;
    static final int SubsetSelectByLevel                   =  86;
    static final int SubsetSelectByPattern                 =  87;
    static final int SubsetSelectByQuery                   =  88;
    static final int SubsetSelectByAttribute               =  89;
    static final int SubsetSelectBySecurity                =  90;
    static final int SubsetSelectionKeep                   =  91;
    static final int SubsetSelectionDelete                 =  92;
    static final int SubsetSelectionInsertChildren         =  93;
    static final int SubsetSelectionInsertParents          =  94;
    static final int SubsetSort                            =  95;
    static final int SubsetSortByIndex                     =  96;
    static final int SubsetSortByHierarchy                 =  97;
    static final int SubsetSubtract                        =  98;
    static final int SubsetElementDisplay                  =  99;
    static final int SubsetElementParent                   =  100;
    static final int SubsetElementLastSon                  = 101;
    static final int SubsetUpdate                          = 102;
    static final int SubsetFilterBySecurity                = 103;
    /**
     * CubeCreate begins the Cube block at 104. CubeCellValueGet and CubeCellValueSet are 108 and
     * 109, while the plural CubeCellsValueGet is a distinct code, 342.
     */
    static final int CubeCreate                            = 104;
    static final int CubePerspectiveCreate                 = 105;
    static final int CubePerspectiveDestroy                = 106;
    static final int CubeCellDrillStringGet                = 107;
    static final int CubeCellValueGet                      = 108;
    static final int CubeCellValueSet                      = 109;
    static final int CubeCellValueSetInt001                = 110;
    /**
     * The Connection names take 111 to 114. ConnectionCheck (221),
     * ConnectionSynchronizeAndValidate (222) and ConnectionCreateEx (304) carry the same prefix at
     * other values.
     */
    static final int ConnectionAdd                         = 111;
    static final int ConnectionDelete                      = 112;
    static final int ConnectionEstablish                   = 113;
    static final int ConnectionReplicate                   = 114;
    /**
     * The names with the Old prefix form 115 to 120, with OldQueryNextEx at 220 and
     * OldQuerySkipCells at 403. Nothing in this class treats these codes differently from any
     * other.
     */
    static final int OldQueryStart                         = 115;
    static final int OldQueryStart1                        = 116;
    static final int OldQueryStart2                        = 117;
    static final int OldQueryNext                          = 118;
    static final int OldQuerySelect                        = 119;
    static final int OldQueryClose                         = 120;
    /**
     * The View and ViewArray names fill 121 to 138. Nof is part of several of these identifiers
     * and must be written exactly as declared.
     */
    static final int ViewCreateByExpression                = 121;
    static final int ViewArrayAxesNof                      = 122;
    static final int ViewArrayAxisIndexGet                 = 123;
    static final int ViewArrayAxisProperties               = 124;
    static final int ViewArrayAxisTupleGet                 = 125;
    static final int ViewArrayAxisTupleNof                 = 126;
    static final int ViewArrayCellProperties               = 127;
    static final int ViewArrayCellPropertyGet              = 128;
    static final int ViewArrayCellPropertySet              = 129;
    static final int ViewArrayColumnsNof                   = 130;
    static final int ViewArrayConstruct                    = 131;
    static final int ViewArrayDestroy                      = 132;
    static final int ViewArrayRowsNof                      = 133;
    static final int ViewArrayValueGet                     = 134;
    static final int ViewCreate                            = 135;
    static final int ViewExtractCreate                     = 136;
    static final int ViewExtractDestroy                    = 137;
    static final int ViewExtractGetNext                    = 138;
    static final int ServerMessageLogOpen                  = 139;
    static final int ServerMessageLogNext                  = 140;
    static final int ServerMessageLogClose                 = 141;
    /**
     * HierarchyCreateEmpty through HierarchyCheck use 142 to 145. TM1Hierarchy.duplicate and
     * register do not use these codes; they send the generic ObjectDuplicate and ObjectRegister
     * instead.
     */
    static final int HierarchyCreateEmpty                  = 142;
    static final int HierarchyLevelAdd                     = 143;
    static final int HierarchyLevelElementInsert           = 144;
    static final int HierarchyCheck                        = 145;
    static final int ServerLogSetFlagString                = 146;
    static final int ServerCurrentTimeGet                  = 147;
    static final int ViewCreateEmpty                       = 148;
    /**
     * Each lock name has its own release at the very next value. ServerWriteLock and
     * ServerWriteRelease are 149 and 150, ServerReadLock and ServerReadRelease are 162 and 163,
     * and ServerReadLock1 and ServerReadRelease1 are 213 and 214.
     */
    static final int ServerWriteLock                       = 149;
    static final int ServerWriteRelease                    = 150;
    static final int ViewArrayAxisDimensionLevels          = 151;
    static final int ViewArrayGetOld                       = 152;
    /**
     * ObjectRename (153) and ObjectDeleteEx (180) lie outside the Object block at 22 to 56, so a
     * range check on 22 to 56 would not catch every name starting with Object.
     */
    static final int ObjectRename                          = 153;
    static final int ChoreCreateEmpty                      = 154;
    static final int ChoreExecute                          = 155;
    static final int ProcessCreateEmpty                    = 156;
    static final int ProcessCheck                          = 157;
    static final int ProcessExecute                        = 158;
    static final int ProcessLogOpen                        = 159;
    static final int ProcessLogNext                        = 160;
    static final int ProcessLogClose                       = 161;
    static final int ServerReadLock                        = 162;
    static final int ServerReadRelease                     = 163;
    static final int CubeUnload                            = 164;
    static final int OLEDBRowsetGet                        = 165;
    static final int OLEDBRowsetGetData                    = 166;
    static final int CubeCellWriteStatusGet                = 167;
    static final int ViewCellValueGet                      = 168;
    /**
     * The CubeCellTrace names run from 169 to 176. CubeCellTraceRuleEx is 278, not next to
     * CubeCellTraceRule at 171.
     */
    static final int CubeCellTraceCalculationMethod        = 169;
    static final int CubeCellTraceConsolidation            = 170;
    static final int CubeCellTraceRule                     = 171;
    static final int CubeCellTraceRuleLine                 = 172;
    static final int CubeCellTraceCheckNotFed              = 173;
    static final int CubeCellTraceCheckOverfed             = 174;
    static final int CubeCellTraceFeederLines              = 175;
    static final int CubeCellTraceFedCells                 = 176;
    static final int ServerLogNextLines                    = 177;
    static final int ProcessVariableNameIsValid            = 178;
    static final int OLEDBDatasetGetAxisInfo               = 179;
    static final int ObjectDeleteEx                        = 180;
    static final int ServerLogNextLinesEx                  = 181;
    /**
     * ServerBatchUpdateStart and ServerBatchUpdateFinish are 182 and 183.
     * ServerBatchUpdateIsActive is 201, and ServerBatchUpdateGetCommitTime is 405.
     */
    static final int ServerBatchUpdateStart                = 182;
    static final int ServerBatchUpdateFinish               = 183;
    static final int ServerMessageSend                     = 184;
    static final int ServerMessageReceive                  = 185;
    static final int ServerShutdown                        = 186;
    static final int ServerShutdownCancel                  = 187;
    static final int ClientDisconnectEx                    = 188;
    static final int SubsetElementUniqueName               = 189;
    static final int ServerFileOpen                        = 190;
    static final int ServerFileNextLinesGet                = 191;
    static final int ServerFileClose                       = 192;
    static final int ServerFileNumberOfLines               = 193;
    static final int SubsetBasisSet                        = 194;
    static final int SubsetBasisGet                        = 195;
    static final int ProcessExecuteEx                      = 196;
    static final int SQLTableGetNextRows                   = 197;
    static final int CubeCellDrillListGet                  = 198;
    static final int CubeCellDrillObjectBuild              = 199;
    static final int SubsetCompileExpression               = 200;
    static final int ServerBatchUpdateIsActive             = 201;
    static final int CubeDimensionsOrderSet                = 202;
    static final int CubeDimensionsOrderGet                = 203;
    static final int ProcessExecuteSQLQuery                = 204;
    static final int ProcessExecuteOLEDBQuery              = 205;
    static final int SubsetSelectionGetIndexes             = 206;
    static final int SubsetSelectionDeleteChildren         = 207;
    static final int DimensionElementMove                  = 208;
    static final int DimensionElementComponentsSet         = 209;
    static final int DimensionElementComponentsGet         = 210;
    static final int ServerSecurityRefresh                 = 211;
    static final int SubsetSelectionInsertDescendents      = 212;
    static final int ServerReadLock1                       = 213;
    static final int ServerReadRelease1                    = 214;
    static final int ObjectPrivateRegisterTemporary        = 215;
    static final int ServerOpenSQLQuery                    = 216;
    static final int VariablesEvaluate                     = 217;
    static final int BlobCreateFromFile                    = 218;
    static final int ObjectReplicate                       = 219;
    static final int OldQueryNextEx                        = 220;
    static final int ConnectionCheck                       = 221;
    static final int ConnectionSynchronizeAndValidate      = 222;
    static final int CubePerspectiveDestroy1               = 223;
    static final int SubsetCheck                           = 224;
    static final int ViewArrayFormattedValueGet            = 225;
    static final int DimensionOrderSetBySubset             = 226;
    static final int ViewArrayFormatStringGet              = 227;
    static final int CubeCellSpreadViewArray               = 228;
    static final int CubeCellSpread                        = 229;
    static final int ServerOpenSQLQueryEx                  = 230;
    static final int CubeCellSpreadStatusGet               = 231;
    static final int ClientHasHolds                        = 232;
    static final int CellSecurityCubeCreate                = 233;
    static final int ProcessUpdate                         = 234;
    static final int ObjectPropertySetNoWriteDataLock      = 235;
    /**
     * The _NR suffix ends several names: 236, 237, 239, 240, 272, 275, 277 and 279 to 281. The
     * suffix is part of each identifier, and nothing in this class gives it a meaning.
     */
    static final int CubeProcessFeeders_NR                 = 236;
    static final int DimensionUpdate1_NR                   = 237;
    static final int FolderEntryAdd                        = 238;
    static final int DimensionElementOrAliasInsert_NR      = 239;
    static final int DimensionElementHandleByNameOrAliasGet_NR = 240;
    static final int SystemHandleURLGet                    = 241;
    static final int SystemServerURLHandleGet              = 242;
    static final int SystemServerODBOProvidersGet          = 243;
    /**
     * The ODBO names occupy fourteen consecutive values, from 244 to 257, with
     * SystemServerODBOProvidersGet just before them at 243.
     */
    static final int ODBOCreate                            = 244;
    static final int ODBOConnect                           = 245;
    static final int ODBOExecuteMdxQuery                   = 246;
    static final int ODBOGetNextRows                       = 247;
    static final int ODBODestroy                           = 248;
    static final int ODBOPropertyGet                       = 249;
    static final int ODBOPropertySet                       = 250;
    static final int ODBODisconnect                        = 251;
    static final int ODBOCubesGet                          = 252;
    static final int ODBOHierarchiesGet                    = 253;
    static final int ODBOSAPBWVariablesRowsetGet           = 254;
    static final int ODBOSchemaRowsetGet                   = 255;
    static final int ODBORowsetNextRowsGet                 = 256;
    static final int ODBORowsetColumnNamesGet              = 257;
    static final int FolderEntryPrivatize                  = 258;
    static final int DimensionFormatStyleInsert            = 259;
    static final int DimensionFormatStyleDelete            = 260;
    static final int ViewColumnFormatPriorityGet           = 261;
    static final int ViewRowFormatPriorityGet              = 262;
    static final int ViewTitleFormatPriorityGet            = 263;
    static final int ViewColumnFormatPrioritySet           = 264;
    static final int ViewRowFormatPrioritySet              = 265;
    static final int ViewTitleFormatPrioritySet            = 266;
    static final int ViewArrayRowHeaderFormatGet           = 267;
    static final int ViewArrayColumnHeaderFormatGet        = 268;
    static final int ViewArrayRowBodyFormatGet             = 269;
    static final int ViewArrayColumnBodyFormatGet          = 270;
    static final int ServerLicenseParameterGet             = 271;
    static final int SubsetTestCompileExpression_NR        = 272;
    static final int ServerWriteLockIfNoChange             = 273;
    static final int ViewArraysJoin                        = 274;
    static final int SubsetElementFirstIndexByNameGet_NR   = 275;
    static final int OLEDBMDDatasetGetAxisInfo             = 276;

    /**
     * The blank line above does not break the numbering: SubsetInsertElementEx_NR is 277, one
     * above OLEDBMDDatasetGetAxisInfo at 276.
     */
    static final int SubsetInsertElementEx_NR              = 277;
    static final int CubeCellTraceRuleEx                   = 278;
    static final int ClientMessageReaderBreatherOn_NR      = 279;
    static final int ClienServerLevelPrivilegeGet_NR       = 280;
    static final int GroupServerLevelPrivilegeAssign_NR    = 281;
    /**
     * The names with the Top prefix are scattered: 282, 293, 294, 415 to 417, 424, 434 and 454.
     */
    static final int TopGetCurrentState                    = 282;
    /**
     * The Sap names run from 283 to 291. SubsetIndexByPatternFind, TopKillTiProcess and
     * TopVerifyAdmin then take 292 to 294, and the Sap names continue at 295 to 298.
     */
    static final int SapCreate                             = 283;
    static final int SapConnect                            = 284;
    static final int SapDisconnect                         = 285;
    static final int SapInfoCubeListGet                    = 286;
    static final int SapInfoCubeCharacteristicListGet      = 287;
    static final int SapCharacteristicHierarchyListGet     = 288;
    static final int SapCharacteristicAttributeListGet     = 289;
    static final int SapGroupListGet                       = 290;
    static final int SapOdsListGet                         = 291;
    static final int SubsetIndexByPatternFind              = 292;
    static final int TopKillTiProcess                      = 293;
    static final int TopVerifyAdmin                        = 294;
    static final int SapTableSampleRecordsGet              = 295;
    static final int SapOdsColumnNamesGet                  = 296;
    static final int SapCurrencyListGet                    = 297;
    static final int SapCurrencyTypesGet                   = 298;
    static final int BlobCreateFromDir                     = 299;
    static final int FolderEntryPublishUrlCreate           = 300;
    static final int CubeShowsNulls                        = 301;
    static final int DimensionRootElementsGet              = 302;
    static final int SubsetRootElementsGet                 = 303;
    static final int ConnectionCreateEx                    = 304;
    static final int DimensionRootSubsetGet                = 305;
    static final int DimensionElementParentsSubsetGet      = 306;
    static final int DimensionElementChildrenSubsetGet     = 307;
    static final int ClientMessagePort                     = 308;
    /**
     * SystemGetServerConfig (309) ends the gap-free run that began at 8, and the next value is
     * 326.
     */
    static final int SystemGetServerConfig                 = 309;
    
    /**
     * From here the values are sparse. No name has a value from 310 to 325, and later groups start
     * after gaps of varying size, such as 326, 340, 348 and 360.
     */
    static final int GetViewByName                         = 326;
    
    static final int SubsetElementListByIndexGet           = 340;
    
    /**
     * ViewCellsValueGet and CubeCellsValueGet are 341 and 342. ViewArrayValueByRangeGet then skips
     * to 345, so 343 and 344 have no name.
     */
    static final int ViewCellsValueGet                     = 341;
    static final int CubeCellsValueGet                     = 342;
    static final int ViewArrayValueByRangeGet              = 345;
    
    /**
     * The Capability names take 348 to 352.
     */
    static final int CapabilityGetPolicy                   = 348;
    /**
     * TM1Group.getCapability passes CapabilityGet as defReq's first argument. It follows it with a
     * fresh TM1Val bound to the server, which the method returns, and then the capability name and
     * parameter as TM1Val operands.
     */
    static final int CapabilityGet                         = 349;
    /**
     * TM1Group.setCapability passes CapabilitySet to defReq the same way, followed by its result
     * TM1Val. After that come three operands in a fixed order: namespace, capability name and
     * capability value. Swapping arguments would put a different string into each position of the
     * request.
     */
    static final int CapabilitySet                         = 350;
    static final int CapabilityGetFeatures                 = 351;
    static final int CapabilityGetPermissions              = 352;
    
    /**
     * The PickList names occupy 360 to 366, and 367 has no name before the Sandbox block at 368.
     */
    static final int PickListCubeCreate                    = 360;
    static final int CubeCellPickListGet                   = 361;
    static final int ViewArrayValuePickListGet             = 362;
    static final int MDXViewCellPickListGet                = 363;
    static final int ViewArrayValuePickListExists          = 364;
    static final int CubeCellPickListExists                = 365;
    static final int PickListCubeExists                    = 366;
    
    /**
     * The ServerSandbox and active-sandbox names run from 368 to 375.
     */
    static final int ServerSandboxCreate                   = 368;
    static final int ServerSandboxLoad                     = 369;
    static final int ServerSandboxUnload                   = 370;
    static final int ServerSandboxMerge                    = 371;
    static final int ServerActiveSandboxGet                = 372;
    static final int ServerActiveSandboxSet                = 373;
    static final int ServerSandboxSessionSave              = 374;
    static final int ServerSandboxSessionDiscard           = 375;
    
    /**
     * ServerSandboxDiscardAllChanges is 378, and no name here has 376 or 377.
     */
    static final int ServerSandboxDiscardAllChanges        = 378;
    
    /**
     * ChangeSetBegin, ChangeSetEnd and ChangeSetUndo are 387, 388 and 389.
     */
    static final int ChangeSetBegin                        = 387;
    static final int ChangeSetEnd                          = 388;
    static final int ChangeSetUndo                         = 389;
    
    static final int ViewArrayValuePickListByRangeGet      = 398;
    static final int CubeCellsPickListGet                  = 399;
    /**
     * CubeCellsDrillListGet is 397 even though it is declared after 398 and 399. The literal alone
     * decides a static final constant's value, so the field order here does not match numeric
     * order.
     */
    static final int CubeCellsDrillListGet                 = 397;
    
    /**
     * ViewArrayFormattedValueByRangeGet is 400, one above the 399 declared two lines up.
     */
    static final int ViewArrayFormattedValueByRangeGet     = 400;

    static final int ServerSandboxClone                    = 401;

    /**
     * CubeClearData and OldQuerySkipCells take 402 and 403, between ServerSandboxClone (401) and
     * ServerLogSetEndTime (404).
     */
    static final int CubeClearData                         = 402;
    static final int OldQuerySkipCells                     = 403;

    static final int ServerLogSetEndTime                   = 404;

	static final int ServerBatchUpdateGetCommitTime        = 405;

	/**
	 * From ServerLogSetExcludeTime at 406 to the last declaration at 467, each value is one above
	 * the previous, across the two blank lines below. That makes sixty-two codes in sequence.
	 */
	static final int ServerLogSetExcludeTime               = 406;
	static final int GetSandboxQueueMetrics                = 407;
	static final int CancelSandboxRequestById              = 408;
	static final int ServerSandboxMergeQ                   = 409;
	static final int CancelSandboxRequestByName            = 410;
	static final int IsSandboxQueued                       = 411;
	static final int GetSandboxQueueConfig                 = 412;
	static final int GetSandboxMergeStatus                 = 413;
	static final int SubsetMultiSelectByIndex              = 414;
	static final int TopGetSandboxQueueMetrics             = 415;
	static final int TopCancelSandboxRequestById           = 416;
	static final int TopGetSandboxState                    = 417;
	/**
	 * The DataReservation names take 418 to 422. DataReservationGetConflicts comes after
	 * UserSessionInfoGet and TopGetThreadPoolState, at 425.
	 */
	static final int DataReservationAcquire                = 418;
	static final int DataReservationRelease                = 419;
	static final int DataReservationGetAll                 = 420;
	static final int DataReservationValidate               = 421;
	static final int DataReservationReleaseAll             = 422;
	static final int UserSessionInfoGet                    = 423;
	static final int TopGetThreadPoolState                 = 424;
	static final int DataReservationGetConflicts           = 425;
	static final int RunUnitTests                          = 426;
	static final int GetUnitTests                          = 427;
	static final int GetApplicationUpdate                  = 428;
	static final int SendUpdateToCentral                   = 429;
	static final int ProcessUpdateFromCentral              = 430;
	static final int GetUpdateFromClient                   = 431;
	static final int WaitForServerToBeReady                = 432;
	static final int GetLastDistributedUpdateTime          = 433;
	static final int TopKillTiProcessString                = 434;	
	static final int ServerAPIRecorder                     = 435;
	static final int ExecuteRESTRequest                    = 436;
	static final int ServerSandboxesDelete                 = 437;	
	static final int GetSandboxMergeStatusById             = 438;	
	static final int ServerOpenSQLQueryWithError           = 439;	
	static final int SessionLocaleSet                      = 440;
	/**
	 * The four Direct names at 441 to 444 repeat DimensionElementInsert, DimensionElementDelete,
	 * DimensionElementComponentAdd and DimensionElementComponentDelete (65 to 68) as distinct
	 * codes. Using one family where the other was meant puts a different integer into the request.
	 */
	static final int DimensionElementInsertDirect          = 441;
	static final int DimensionElementDeleteDirect          = 442;	
	static final int DimensionElementComponentAddDirect    = 443;
	static final int DimensionElementComponentDeleteDirect = 444;
	/**
	 * The Annotation names fill 445 to 449.
	 */
	static final int ViewArrayValueAnnotationExists        = 445;
	static final int ViewArrayValueAnnotationByRangeExists = 446;
	static final int CubeCellAnnotationExists              = 447;
	static final int CubeCellsAnnotationExists             = 448;
	static final int AnnotationCubeExists                  = 449;	
	static final int SubsetAllInsertDescendents            = 450;
	static final int ServerSandboxMergeEx                  = 451;
	static final int SecurityOverlayCreateDefault          = 452;
	static final int SecurityOverlayDestroyDefault         = 453;
	static final int TopGetCurrentState2                   = 454;
	static final int SetClientContext                      = 455;
	static final int RDCellSecurityCubeCreate              = 456;
	static final int DimensionAlternateHierarchyCreate     = 457;

	/**
	 * The CAMID association names use 458 to 462, directly after DimensionAlternateHierarchyCreate
	 * at 457.
	 */
	static final int AssociateCAMIDToGroup                 = 458;
	static final int RemoveCAMIDAssociationFromGroup       = 459;
	static final int RemoveCAMIDAssociation                = 460;
	static final int GetCAMIDsAssociatedWithGroup          = 461;
	static final int GetGroupsAssociatedWithCAMID          = 462;
	/**
	 * BlobOpenEx is 463, far from BlobOpen at 13.
	 */
	static final int BlobOpenEx                            = 463;
	static final int ViewCellsFormattedValueGet            = 464;

	/**
	 * The three Caption names end the table at 465, 466 and 467, and 467 is the highest value
	 * bound in this class.
	 */
	static final int CubeCaptionGet                        = 465;
	static final int DimensionCaptionGet                   = 466;
	static final int DimensionElementCaptionGet            = 467;
}
