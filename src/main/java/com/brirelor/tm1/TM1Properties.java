/*
 * Integer property identifiers, grouped by name prefix into numeric bands such as 1–29 for Object,
 * 90–131 for Server, 300–302 for Rule and 560–599 for Process. Callers pass them to getProperty,
 * as TM1Process does with ProcessParametersNames and ProcessParametersDefaultValues and TM1Rule
 * does with ObjectParent and the Rule ids. Source order is not numeric order: several constants
 * are declared away from their band. The CubeCellSpreadStatus values reuse numbers from the Object
 * band, so a value cannot be mapped back to a single name.
 */
package com.brirelor.tm1;

public class TM1Properties {
    /**
     * Object ids run 1–18 without gaps, then skip to 21, 25 and 29; the missing numbers have no
     * name here. Because these are constant expressions, Java copies each value into every class
     * that reads it, so renumbering one means rebuilding all users.
     */
    public static final int ObjectAttributes = 1;
    public static final int ObjectDescription = 2;
    public static final int ObjectFullName = 3;
    public static final int ObjectMaxNameSize = 4;
    public static final int ObjectMemoryUsed = 5;
    public static final int ObjectName = 6;
    /**
     * ObjectParent is read by TM1Rule.getParent into a TM1Cube placeholder.
     */
    public static final int ObjectParent = 7;
    public static final int ObjectSecurityStatus = 8;
    public static final int ObjectSecurityOwner = 9;
    public static final int ObjectChangedSinceLoaded = 10;
    public static final int ObjectLastTimeUpdated = 11;
    public static final int ObjectList = 12;
    public static final int ObjectType = 13;
    public static final int ObjectReplication = 14;
    public static final int ObjectRegistration = 15;
    public static final int ObjectReplicationSourceName = 16;
    public static final int ObjectLoadOnDemand = 17;
    public static final int ObjectListDefaultObject = 18;
    public static final int ObjectShortName = 21;
    public static final int ObjectInstanceVersion = 25;
    public static final int ObjectPropertyMark = 29;
    /**
     * AttributeType stands alone at 30, just past the last Object id.
     */
    public static final int AttributeType = 30;
    /**
     * Client ids run 60–64 with no gaps.
     */
    public static final int ClientGroups = 60;
    public static final int ClientPassword = 61;
    public static final int ClientStatus = 62;
    public static final int ClientPasswordTimeoutDays = 63;
    public static final int ClientPasswordLastTimeUpdated = 64;
    /**
     * Server ids occupy 90–131 with gaps. BlobSize (120) falls inside that range, and
     * ServerSandboxes (128) and ServerUseSandboxes (130) fill two of its gaps but are declared
     * near the end of the class.
     */
    public static final int ServerClients = 90;
    public static final int ServerDirectories = 91;
    public static final int ServerDimensions = 92;
    public static final int ServerGroups = 93;
    public static final int ServerConnections = 95;
    public static final int ServerCubes = 97;
    public static final int ServerBlobs = 98;
    public static final int ServerNetworkAddress = 99;
    public static final int ServerChores = 100;
    public static final int ServerProcesses = 101;
    public static final int ServerPasswordMinimumLength = 102;
    public static final int ServerLogDirectory = 103;
    public static final int ServerProcessObjectsSupported = 104;
    public static final int ServerPerformanceMonitorOn = 106;
    public static final int ServerCompressionFlag = 113;
    public static final int ServerThreadThousandSeparator = 115;
    public static final int ServerThreadDecimalSeparator = 116;
    public static final int ServerBuildNumber = 118;
    public static final int ServerFolder = 119;
    public static final int BlobSize = 120;
    public static final int ServerClientName = 126;
    public static final int ServerClientDisplayName = 127;
    public static final int ServerUseCubeVersioning = 131;
    /**
     * StartupChores is declared with the Server ids, but its value, 1406, lies beside
     * ChoreExecutionMode (1405) among the four-digit ids.
     */
    public static final int StartupChores = 1406;
    /**
     * Dimension ids run 152–168, skipping 156.
     */
    public static final int DimensionElements = 152;
    public static final int DimensionNofLevels = 153;
    public static final int DimensionSubsets = 154;
    public static final int DimensionCubesUsing = 155;
    public static final int DimensionWidth = 157;
    public static final int DimensionTopElement = 158;
    public static final int DimensionDefaultHierarchy = 159;
    public static final int DimensionHierarchies = 160;
    public static final int DimensionSortElementsType = 161;
    public static final int DimensionSortComponentsType = 162;
    public static final int DimensionSortElementsSense = 163;
    public static final int DimensionSortComponentsSense = 164;
    public static final int DimensionReplicationSyncAttributes = 165;
    public static final int DimensionReplicationSyncSubsets = 166;
    public static final int DimensionUseSeparateControlCubes = 167;
    public static final int DimensionNamedHierarchies = 168;
    /**
     * Element ids are 180, 181 and 183–185; 182 has no name.
     */
    public static final int ElementIndex = 180;
    public static final int ElementLevel = 181;
    public static final int ElementType = 183;
    public static final int ElementComponents = 184;
    public static final int ElementParents = 185;
    /**
     * Connection ids 241–249 are consecutive.
     */
    public static final int ConnectionUserName = 241;
    public static final int ConnectionPassword = 242;
    public static final int ConnectionFrequency = 243;
    public static final int ConnectionLastSyncTime = 244;
    public static final int ConnectionSyncErrorCount = 245;
    public static final int ConnectionSyncStarToPlanet = 246;
    public static final int ConnectionSyncPlanetToStar = 247;
    public static final int ConnectionSyncStartTime = 248;
    public static final int ConnectionChoresUsing = 249;
    /**
     * Subset ids are 270, 274–277 and 281.
     */
    public static final int SubsetElements = 270;
    public static final int SubsetAlias = 274;
    public static final int SubsetExpression = 275;
    public static final int SubsetWidth = 276;
    public static final int SubsetPseudoelement = 277;
    public static final int SubsetExpandAbove = 281;
    /**
     * The three Rule ids are read by TM1Rule's getErrorLine, getErrorString and getNumberOfLines,
     * each into a fresh TM1Val.
     */
    public static final int RuleErrorLine = 300;
    public static final int RuleErrorString = 301;
    public static final int RuleNofLines = 302;
    /**
     * Cube ids run 330–338 without 332; further Cube-named ids (1304, 1410) and the
     * CubeCellSpreadStatus values appear near the end.
     */
    public static final int CubeDimensions = 330;
    public static final int CubeLogChanges = 331;
    public static final int CubeRule = 333;
    public static final int CubeViews = 334;
    public static final int CubePerspectivesMaxMemory = 335;
    public static final int CubePerspectivesMinTime = 336;
    public static final int CubeMeasuresDimension = 337;
    public static final int CubeTimeDimension = 338;
    /**
     * View ids cover 360–367, 370–380, 384 and 385; ViewSkipAxisSetup at 639 is declared much
     * later, among the 63x ids.
     */
    public static final int ViewColumnSubsets = 360;
    public static final int ViewExtractSkipCalculatedValues = 361;
    public static final int ViewExtractSkipZeroes = 362;
    public static final int ViewExtractRealLimitA = 363;
    public static final int ViewExtractRealLimitB = 364;
    public static final int ViewExtractStringLimitA = 365;
    public static final int ViewExtractStringLimitB = 366;
    public static final int ViewExtractComparison = 367;
    public static final int ViewPreConstruct = 370;
    public static final int ViewRowSubsets = 371;
    public static final int ViewSuppressZeroes = 372;
    public static final int ViewTitleElements = 373;
    public static final int ViewTitleSubsets = 374;
    public static final int ViewFormat = 375;
    public static final int ViewShowAutomatically = 376;
    public static final int ViewWindowRectangle = 377;
    public static final int ViewMinColumnWidth = 378;
    public static final int ViewSynchronizedDimensions = 379;
    public static final int ViewFilterParametersString = 380;
    public static final int ViewRowSuppressZeroes = 384;
    public static final int ViewColumnSuppressZeroes = 385;
    /**
     * ViewArray ids are 401–404, then 415–432; 405–414 have no name.
     */
    public static final int ViewArrayCellOrdinal = 401;
    public static final int ViewArrayCellValue = 402;
    public static final int ViewArrayCellFormattedValue = 403;
    public static final int ViewArrayCellFormatString = 404;
    public static final int ViewArrayCatalogName = 415;
    public static final int ViewArraySchemaName = 416;
    public static final int ViewArrayCubeName = 417;
    public static final int ViewArrayDimensionUniqueName = 418;
    public static final int ViewArrayHierarchyUniqueName = 419;
    public static final int ViewArrayLevelUniqueName = 420;
    public static final int ViewArrayLevelNumber = 421;
    public static final int ViewArrayMemberUniqueName = 422;
    public static final int ViewArrayMemberName = 423;
    public static final int ViewArrayMemberType = 424;
    public static final int ViewArrayMemberGuid = 425;
    public static final int ViewArrayMemberCaption = 426;
    public static final int ViewArrayMemberOrdinal = 427;
    public static final int ViewArrayChildrenCardinality = 428;
    public static final int ViewArrayParentLevel = 429;
    public static final int ViewArrayParentUniqueName = 430;
    public static final int ViewArrayParentCount = 431;
    public static final int ViewArrayMemberDescription = 432;
    /**
     * Hierarchy and Level ids share one consecutive band, 501–518, with the Level ids interleaved
     * at 504–506.
     */
    public static final int HierarchyLevels = 501;
    public static final int HierarchyDefaultMember = 502;
    public static final int HierarchyTopMember = 503;
    public static final int LevelType = 504;
    public static final int LevelMembers = 505;
    public static final int LevelRank = 506;
    public static final int HierarchyMembers = 507;
    public static final int HierarchyMemberPosition = 508;
    public static final int HierarchyMemberLevel = 509;
    public static final int HierarchyMemberParent = 510;
    public static final int HierarchyMemberChildren = 511;
    public static final int HierarchyMemberElement = 512;
    public static final int HierarchyMemberSetMembers = 513;
    public static final int HierarchyMemberSetDimensions = 514;
    public static final int HierarchyMemberOrdinal = 515;
    public static final int HierarchyMemberType = 516;
    public static final int HierarchyMemberCaption = 517;
    public static final int HierarchyMemberUniqueName = 518;
    /**
     * Chore ids run 530–534; ChoreExecutionMode is declared in this group with 1405, next to
     * StartupChores at 1406.
     */
    public static final int ChoreStartTime = 530;
    public static final int ChoreFrequency = 531;
    public static final int ChoreSteps = 532;
    public static final int ChoreActive = 533;
    public static final int ChoreVersion = 534;
    public static final int ChoreExecutionMode = 1405;
    /**
     * Process ids run 560–599, skipping 587 and 591. TM1Process.execute and executeEx read
     * ProcessParametersNames to learn how many parameters a process takes.
     */
    public static final int ProcessParametersNames = 560;
    public static final int ProcessParametersTypes = 561;
    public static final int ProcessDataSourceType = 562;
    public static final int ProcessDataSourceName = 563;
    public static final int ProcessDataSourceUserName = 564;
    public static final int ProcessDataSourcePassword = 565;
    public static final int ProcessDataSourceQuery = 566;
    public static final int ProcessDataSourceASCIIDelimiter = 567;
    public static final int ProcessDataSourceASCIIQuoteCharacter = 568;
    public static final int ProcessDataSourceASCIIHeaderRecords = 569;
    public static final int ProcessDataSourceCubeView = 570;
    public static final int ProcessDataSourceDimensionSubset = 571;
    public static final int ProcessPrologProcedure = 572;
    public static final int ProcessMetaDataProcedure = 573;
    public static final int ProcessDataProcedure = 574;
    public static final int ProcessEpilogProcedure = 575;
    public static final int ProcessUIData = 576;
    public static final int ProcessVariablesNames = 577;
    public static final int ProcessVariablesTypes = 578;
    public static final int ProcessVariablesPositions = 579;
    public static final int ProcessVariablesStartingBytes = 580;
    public static final int ProcessVariablesEndingBytes = 581;
    public static final int ProcessVariablesUIData = 582;
    public static final int ProcessDataSourceOleDbMdp = 583;
    public static final int ProcessChoresUsing = 584;
    public static final int ProcessDataSourceNameForClient = 585;
    public static final int ProcessDataSourceNameForServer = 586;
    public static final int ProcessDataSourceASCIIDecimalSeparator = 588;
    public static final int ProcessDataSourceASCIIThousandSeparator = 589;
    /**
     * adjustParameters takes entry i of this property as the value for parameter i whenever the
     * caller supplied fewer than i+1 arguments.
     */
    public static final int ProcessParametersDefaultValues = 590;
    public static final int ProcessOnMinorErrorDoItemSkip = 592;
    public static final int ProcessDataSourceODBOProvider = 593;
    public static final int ProcessDataSourceODBOLocatioN = 594;
    public static final int ProcessDataSourceODBOCatalog = 595;
    public static final int ProcessDataSourceODBOConnectionString = 596;
    public static final int ProcessDataSourceODBOSAPClientID = 597;
    public static final int ProcessDataSourceODBOSAPClientLanguage = 598;
    public static final int ProcessMinorErrorLogFileMax = 599;
    public static final int RowsetMembers = 600;
    /**
     * SQLTable ids and the two Server datasource-name ids share 630–636, after RowsetMembers at
     * 600.
     */
    public static final int SQLTableNumberOfColumns = 630;
    public static final int SQLTableColumnTypes = 631;
    public static final int SQLTableColumnNames = 632;
    public static final int SQLTableRowsetSize = 633;
    public static final int ServerSQLDatasourceNames = 634;
    public static final int ServerOLEDBDatasourceNames = 635;
    public static final int SQLTableNumberOfRows = 636;
    /**
     * 637–639 continue that band with one Process id and one View id, so here the prefix does not
     * fix the band.
     */
    public static final int ProcessParametersPromptStrings = 637;
    public static final int ProcessComplete = 638;
    public static final int ViewSkipAxisSetup = 639;
    /**
     * Folder and Entry ids run 640–644.
     */
    public static final int FolderEntries = 640;
    public static final int EntryType = 641;
    public static final int EntryReference = 642;
    public static final int EntryAdditionalProperties = 643;
    public static final int EntryPublishUrl = 644;
    /**
     * ODBO ids run 700–714 without gaps. The ProcessDataSourceODBO ids form two separate bands,
     * 593–598 and 800–804.
     */
    public static final int ODBOProvider = 700;
    public static final int ODBOLocation = 701;
    public static final int ODBODataSource = 702;
    public static final int ODBOCatalog = 703;
    public static final int ODBOUserName = 704;
    public static final int ODBOPassword = 705;
    public static final int ODBOSAPClientID = 706;
    public static final int ODBOSAPClientLanguage = 707;
    public static final int ODBOConnectionString = 708;
    public static final int ODBOMdxQuery = 709;
    public static final int ODBOColumnNames = 710;
    public static final int ODBONumberOfColumns = 711;
    public static final int ODBOHierarchyName = 712;
    public static final int ODBOCubeName = 713;
    public static final int ODBODataSourceType = 714;
    public static final int ProcessDataSourceODBOHierarchyName = 800;
    public static final int ProcessDataSourceODBOCubeName = 801;
    public static final int ProcessDataSourceODBOHierarchyFilterLevels = 802;
    public static final int ProcessDataSourceODBOHierarchyFilterLevelMembers = 803;
    public static final int ProcessDataSourceUseCallerProcessConnection = 804;
    /**
     * CubeCellSpreadStatus values 1–4 repeat the numbers of ObjectAttributes, ObjectDescription,
     * ObjectFullName and ObjectMaxNameSize, so one switch over this class's constants cannot list
     * both groups as case labels.
     */
    public static final int CubeCellSpreadStatusHeld = 1;
    public static final int CubeCellSpreadStatusWritable = 2;
    public static final int CubeCellSpreadStatusHeldConsolidation = 3;
    public static final int CubeCellSpreadStatusHeldTemp = 4;
    /**
     * ServerSandboxes (128) and ServerUseSandboxes (130) belong numerically to the Server range
     * declared earlier; 129 has no name.
     */
    public static final int ServerSandboxes = 128;
    public static final int ServerUseSandboxes = 130;
    /**
     * CubeDataReservationMode (1304), SandboxContainsUserData (1408) and
     * CubeCellSecurityDefaultValue (1410) sit far above the Cube and Server bands their names
     * suggest.
     */
    public static final int CubeDataReservationMode = 1304;
    public static final int SandboxContainsUserData = 1408;
    public static final int CubeCellSecurityDefaultValue = 1410;
    /**
     * ClientSettingWeb ids are 1100–1102, 1104, 1106, 1107, 1109 and 1111.
     */
    public static final int ClientSettingWebHomePageObject = 1100;
    public static final int ClientSettingWebHomePageObjectType = 1101;
    public static final int ClientSettingWebHomePageObjectDescription = 1102;
    public static final int ClientSettingWebHideNavTree = 1104;
    public static final int ClientSettingWebCollapseNavTreeOnStart = 1106;
    public static final int ClientSettingWebHideTabBar = 1107;
    public static final int ClientSettingWebHideWebsheetToolBar = 1109;
    public static final int ClientSettingWebHideCubeviewerToolBar = 1111;
    /**
     * Server memory and status ids 1411–1416 are consecutive and continue from
     * CubeCellSecurityDefaultValue at 1410.
     */
    public static final int ServerResetMemoryStatus = 1411;
    public static final int ServerPooledMemoryMaxLimit = 1412;
    public static final int ServerPooledMemoryWarningThreshold = 1413;
    public static final int ServerTotalPooledMemoryUsedMb = 1414;
    public static final int ServerTotalPooledMemoryInGarbageMb = 1415;
    public static final int ServerStatus = 1416;
}
