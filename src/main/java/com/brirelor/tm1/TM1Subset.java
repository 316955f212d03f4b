/*
 * Client-side handle for a dimension subset whose methods turn calls into server requests. Most
 * methods create a fresh TM1Val bound to the same server, pass it with a function code and
 * arguments to defReq, and return it. Properties go through getProperty and setProperty instead.
 * Requests that yield a new object build an explicit array of function code, operands and result
 * object and hand it to serv.deferredRequest. The subsetElementDisplay helpers decode the byte
 * buffer that elementDisplay returns for one element.
 */
package com.brirelor.tm1;

public class TM1Subset extends TM1Object {

  /**
   * Package-private; used here to make the empty result subsets that requests are given.
   */
  TM1Subset(TM1Server serv) {
    super(serv);
  }

  /**
   * Builds a handle around an existing name value by passing it to copyFrom.
   */
  public TM1Subset(TM1Server serv, TM1Val name) {
    super(serv);
    copyFrom(name);
  }

  TM1Subset(int ival, int type, boolean error) {
    super(ival, type, error);
  }

  /**
   * The request layout is [code, this subset, result], and the returned subset is the same object
   * placed in the result slot.
   */
  public TM1Subset duplicate() {
    TM1Val arr = TM1Val.makeArrayVal(3);

    TM1Subset result = new TM1Subset(serv);
    arr.addToArray(0, new TM1Val(TM1FnCodes.ObjectDuplicate));
    arr.addToArray(1, this);
    arr.addToArray(2, result);
    serv.deferredRequest(arr);
    return result;
  }
  public TM1Val getAll(){
    int Command = TM1FnCodes.SubsetAll;
    TM1Val v = new TM1Val(serv);

    defReq(Command, v);

    return v ;
  }
  public TM1Val insertSubset(TM1Subset subSubset, int position){
    int Command = TM1FnCodes.SubsetInsertSubset;
    TM1Val v = new TM1Val(serv);

    defReq(Command, v, subSubset, new TM1Val(position));
    return v;
  }
  public TM1Val insertElement(TM1Element elem, int position){
    int Command = TM1FnCodes.SubsetInsertElement;
    TM1Val v = new TM1Val(serv);

    defReq(Command, v, elem, new TM1Val(position));
    return v;
  }
  public TM1Val addElement(TM1Element elem){
    return insertElement(elem, 0);
  }
  /**
   * Five slots: code, owning dimension, this subset, the name to register under, and the result
   * subset that is returned.
   */
  public TM1Subset register(TM1Dimension dim, String bstrName){
    TM1Val arr = TM1Val.makeArrayVal(5);
    TM1Subset result = new TM1Subset(serv);
    arr.addToArray(0, new TM1Val(TM1FnCodes.ObjectRegister));
    arr.addToArray(1, dim);
    arr.addToArray(2, this);
    arr.addToArray(3, new TM1Val(bstrName));
    arr.addToArray(4, result);

    serv.deferredRequest(arr);
    return result;
  }

  public TM1Subset registerPrivate(TM1Dimension dim, String bstrName){
    return registerPrivate(dim, bstrName, false);
  }

  public TM1Subset registerPrivate(TM1Dimension dim, String bstrName, boolean bTemp){
    TM1Val arr = TM1Val.makeArrayVal(5);
    TM1Subset result = new TM1Subset(serv);
    // bTemp only switches to the temporary function code; the other four slots match register.
    if(bTemp)
	    arr.addToArray(0, new TM1Val(TM1FnCodes.ObjectPrivateRegisterTemporary));
    else
	    arr.addToArray(0, new TM1Val(TM1FnCodes.ObjectPrivateRegister));
    arr.addToArray(1, dim);
    arr.addToArray(2, this);
    arr.addToArray(3, new TM1Val(bstrName));
    arr.addToArray(4, result);

    serv.deferredRequest(arr);
    return result;
  }

  /**
   * Four slots: code, this subset, the new name and the returned result subset.
   */
  public TM1Subset privatePublish(String bstrName){
    TM1Val arr = TM1Val.makeArrayVal(4);
    TM1Subset result = new TM1Subset(serv);
    arr.addToArray(0, new TM1Val(TM1FnCodes.ObjectPrivatePublish));
    arr.addToArray(1, this);
    arr.addToArray(2, new TM1Val(bstrName));
    arr.addToArray(3, result);

    serv.deferredRequest(arr);
    return result;
  }
  public TM1Val selectNone(){
    int Command = TM1FnCodes.SubsetSelectNone;
    TM1Val v = new TM1Val(serv);

    defReq(Command, v);
    return v;
  }
  /**
   * Wraps both primitives as values and forwards them to the TM1Val overload; the other primitive
   * overloads below follow the same pattern.
   */
  public TM1Val selectByIndex(int index, boolean addToExisting){
    return selectByIndex(new TM1Val(index), new TM1Val(addToExisting));
  }
  public TM1Val selectByIndex(TM1Val index, TM1Val addToExisting){
    int Command = TM1FnCodes.SubsetSelectByIndex;
    TM1Val v = new TM1Val(serv);
    defReq(Command, v, index, addToExisting);
    return v;
  }
  public TM1Val selectByLevel(int level, boolean addToExisting){
    return selectByLevel(new TM1Val(level), new TM1Val(addToExisting));
  }
  public TM1Val selectByLevel(TM1Val level, TM1Val addToExisting){
    int Command = TM1FnCodes.SubsetSelectByLevel;
    TM1Val v = new TM1Val(serv);
    defReq(Command, v, level, addToExisting);
    return v;
  }
  public TM1Val selectByPattern(String sz, boolean addToExisting){
    return selectByPattern(new TM1Val(sz), new TM1Val(addToExisting));
  }
  public TM1Val selectByPattern(TM1Val sz, TM1Val addToExisting){
    int Command = TM1FnCodes.SubsetSelectByPattern;
    TM1Val v = new TM1Val(serv);
    defReq(Command, v, sz, addToExisting);
    return v;
  }
  public TM1Val selectByQuery(TM1Dimension attrDim, TM1Val attrName, TM1Val compOper, TM1Val compValue){
    int Command = TM1FnCodes.SubsetSelectByQuery;
    TM1Val v = new TM1Val(serv);
    defReq(Command, v, attrDim, attrName, compOper, compValue);
    return v;
  }
  public TM1Val selectByAttribute(TM1Attribute attribute, TM1Val compOper, TM1Val compValue){
    int Command = TM1FnCodes.SubsetSelectByAttribute;
    TM1Val v = new TM1Val(serv);
    defReq(Command, v, attribute, compOper, compValue);
    return v;
  }

  /**
   * Uses the same function code as the form above, but sends the wrapped boolean where that form
   * sends a comparison value.
   */
  public TM1Val selectByAttribute(TM1Attribute attribute, TM1Val compOper, boolean addToExisting){
    int Command = TM1FnCodes.SubsetSelectByAttribute;
    TM1Val v = new TM1Val(serv);
    defReq(Command, v, attribute, compOper, new TM1Val(addToExisting));
    return v;
  }
  public TM1Val selectBySecurity(int right, boolean addToExisting){
    return selectBySecurity(new TM1Val(right), addToExisting);
  }
  public TM1Val selectBySecurity(TM1Val right, boolean addToExisting){
    int Command = TM1FnCodes.SubsetSelectBySecurity;
    TM1Val v = new TM1Val(serv);
    defReq(Command, v, right, new TM1Val(addToExisting));
    return v;
  }
  public TM1Val filterBySecurity(int right){
    return filterBySecurity(new TM1Val(right));
  }
  public TM1Val filterBySecurity(TM1Val right){
    int Command = TM1FnCodes.SubsetFilterBySecurity;
    TM1Val v = new TM1Val(serv);
    defReq(Command, v, right);
    return v;
  }
  public TM1Val keepSelection(){
    int Command = TM1FnCodes.SubsetSelectionKeep;
    TM1Val v = new TM1Val(serv);

    defReq(Command, v);
    return v;
  }
  public TM1Val deleteSelection(){
    int Command = TM1FnCodes.SubsetSelectionDelete;
    TM1Val v = new TM1Val(serv);

    defReq(Command, v);
    return v;
  }
  public TM1Val insertChildrenOfSelection(){
    int Command = TM1FnCodes.SubsetSelectionInsertChildren;
    TM1Val v = new TM1Val(serv);

    defReq(Command, v);
    return v;
  }
  public TM1Val insertParentsOfSelection(){
    int Command = TM1FnCodes.SubsetSelectionInsertParents;
    TM1Val v = new TM1Val(serv);

    defReq(Command, v);
    return v;
  }
  public TM1Val sort(TM1Val level){
    int Command = TM1FnCodes.SubsetSort;
    TM1Val v = new TM1Val(serv);

    defReq(Command, v, level);
    return v;
  }
  /**
   * Same function code as sort(TM1Val); only the argument differs, a wrapped boolean instead of a
   * level value.
   */
  public TM1Val sort(boolean ascending){
    int Command = TM1FnCodes.SubsetSort;
    TM1Val v = new TM1Val(serv);

    defReq(Command, v, new TM1Val(ascending));
    return v;
  }
  public TM1Val sortByHierarchy(){
    int Command = TM1FnCodes.SubsetSortByHierarchy;
    TM1Val v = new TM1Val(serv);

    defReq(Command, v);
    return v;
  }
  public TM1Val subtract(TM1Subset subSubset){
    int Command = TM1FnCodes.SubsetSubtract;
    TM1Val v = new TM1Val(serv);

    defReq(Command, v, subSubset);
    return v;
  }
  public TM1Val elementDisplay(int eleIndex){
    return elementDisplay(new TM1Val(eleIndex));
  }
  public TM1Val elementDisplay(TM1Val eleIndex){
    int Command = TM1FnCodes.SubsetElementDisplay;
    TM1Val v = new TM1Val(serv);

    defReq(Command, v, eleIndex);
    return v;
  }

  // byte 0 of the display info holds the level plus one
  public int subsetElementDisplayLevel(TM1Val v) {
    byte[] pBytes = v.getBytes();
    if (pBytes != null && pBytes.length > 0) {
      return pBytes[0] - 1;
    }
    return 0;
  }
  // byte 1: 3 = plus sign, 2 = minus sign
  public boolean subsetElementDisplayPlus(TM1Val v) {
    byte[] pBytes = v.getBytes();
    if (pBytes != null && pBytes.length > 1) {
      return (pBytes[1] == 3);
    }
    return false;
  }
  public boolean subsetElementDisplayMinus(TM1Val v) {
    byte[] pBytes = v.getBytes();
    if (pBytes != null && pBytes.length > 1) {
      return (pBytes[1] == 2);
    }
    return false;
  }
  // byte 2: 2 = tee connector, 3 = ell connector
  public boolean subsetElementDisplayTee(TM1Val v) {
    byte[] pBytes = v.getBytes();
    if (pBytes != null && pBytes.length > 2) {
      return (pBytes[2] == 2);
    }
    return false;
  }
  public boolean subsetElementDisplayEll(TM1Val v) {
    byte[] pBytes = v.getBytes();
    if (pBytes != null && pBytes.length > 2) {
      return (pBytes[2] == 3);
    }
    return false;
  }
  // bytes 3..10 hold the weight as an 8-byte real
  public double subsetElementDisplayWeight(TM1Val v) {
    byte[] pBytes = v.getBytes();
    if (pBytes != null && pBytes.length > 11) {
      byte[] pSubBytes = new byte[8];
      System.arraycopy(pBytes, 3, pSubBytes, 0, 8);
      return TM1NetClass.GetRealFromBuf(pSubBytes, 0);
    }
    return 0;
  }
  // byte 11 is the selection flag
  public boolean subsetElementDisplaySelection(TM1Val v) {
    byte[] pBytes = v.getBytes();
    if (pBytes != null && pBytes.length > 11) {
      return (pBytes[11] != 0);
    }
    return false;
  }
  // line flags follow from byte 11 on, one byte per line number
  public boolean subsetElementDisplayLine(TM1Val v, int nLineNumber) {
    byte[] pBytes = v.getBytes();
    if (12 + nLineNumber <= pBytes.length) {
      return (pBytes[12 + nLineNumber - 1] == 1);
    }
    return false;
  }

  /**
   * Fills a new dimension handle from the ObjectParent property.
   */
  public TM1Dimension getParent() {
    TM1Dimension dim = new TM1Dimension(serv);
    getProperty(TM1Properties.ObjectParent, dim);
    return dim;
  }
  public TM1Val getElementParent(int childEleIndex){
    int Command = TM1FnCodes.SubsetElementParent;
    TM1Val v = new TM1Val(serv);

    defReq(Command, v, new TM1Val(childEleIndex));
    return v ;
  }
  /**
   * The private name lookup below runs first, and its result value is sent on as the index
   * argument; getElementLastSon(TM1Element) works the same way.
   */
  public TM1Val getElementParent(TM1Element childEle){
    int Command = TM1FnCodes.SubsetElementParent;
    TM1Val v = new TM1Val(serv);

    defReq(Command, v, getElementIndex(childEle));
    return v;
  }
  /**
   * Resolves the first position of the named element; an error result comes back as 0.
   */
  public int getElementIndex(String eleName){
    int Command = TM1FnCodes.SubsetElementFirstIndexByNameGet_NR;
    TM1Val v = new TM1Val(serv);
    defReq(Command, v, new TM1Val(eleName));
    if (v.isError()) {
    	return 0;
    }
    return v.getInt();
	}
  /**
   * Sends the element's name and returns the raw result value, without the error check that the
   * String form does.
   */
  private TM1Val getElementIndex(TM1Element ele){
    int Command = TM1FnCodes.SubsetElementFirstIndexByNameGet_NR;
    TM1Val v = new TM1Val(serv);
    defReq(Command, v, ele.getName());
    return v;
	}
  public TM1Val getElementLastSon(int parentEleIndex){
    int Command = TM1FnCodes.SubsetElementLastSon;
    TM1Val v = new TM1Val(serv);

    defReq(Command, v, new TM1Val(parentEleIndex));
    return v;
  }
  public TM1Val getElementLastSon(TM1Element parentEle){
    int Command = TM1FnCodes.SubsetElementLastSon;
    TM1Val v = new TM1Val(serv);

    defReq(Command, v, getElementIndex(parentEle));
    return v;
  }

  public TM1Subset update(TM1Subset subSubset){
    int Command = TM1FnCodes.SubsetUpdate;
    TM1Subset v = new TM1Subset(serv);

    defReq(Command, v, subSubset);
    return v;
  }
  public TM1Val getAlias(){
    TM1Val v = new TM1Val(serv);
    getProperty(TM1Properties.SubsetAlias, v);
    return v;
  }
  public TM1Val setAlias(String alias) {
    TM1Val v = new TM1Val(serv);
    setProperty(TM1Properties.SubsetAlias, v, new TM1Val(alias));
    return v;
  }
  /**
   * Reads the count of the element list property as an int.
   */
  public int getElementCount() {
    return getObjectListCount(TM1Properties.SubsetElements).getInt();
  }
  public TM1Element getElement(int eleIndex) {
    TM1Element ele = new TM1Element(serv);
    getListObject(TM1Properties.SubsetElements, eleIndex, ele);
    return ele;
  }
  /**
   * Looks up the first index for the name, then passes that result value as the list index to
   * getListObject.
   */
  public TM1Element getElement(String eleName) {
    int Command = TM1FnCodes.SubsetElementFirstIndexByNameGet_NR;
    TM1Val v = new TM1Val(serv);
    defReq(Command, v, new TM1Val(eleName));

    TM1Element ele = new TM1Element(serv);
    getListObject(TM1Properties.SubsetElements, v, ele);
    return ele;
  }
  /**
   * The result is created as an array value of nRange slots before the request, which sends the
   * start index and the count.
   */
  public TM1Val getElementsList(int iStart, int nRange) {
    int Command = TM1FnCodes.SubsetElementListByIndexGet;
    TM1Val startVal = new TM1Val(iStart);
    TM1Val rangeVal = new TM1Val(nRange);

    TM1Val v = makeArrayVal(nRange, serv);

    defReq(Command, v, startVal, rangeVal);

    return v;
  }
  /**
   * Uses a value with no server; any result that is not a boolean, including an error, gives
   * false.
   */
  public boolean getExpandAbove(){
    TM1Val v = new TM1Val();
    getProperty(TM1Properties.SubsetExpandAbove, v);
    // type 4: boolean value
    if (TM1ValType.BOOL == v.getType()) {
    	return v.getBoolean();
    }
    return false;
  }

  public void setExpandAbove(boolean expandAbove){
    TM1Val v = new TM1Val(expandAbove);
    setProperty(TM1Properties.SubsetExpandAbove, v);
  }

  /**
   * An error result gives 0.
   */
  public int FindIndexByPattern(String pattern, int startRow, boolean bTraverseParents) {
    int Command = TM1FnCodes.SubsetIndexByPatternFind;
    TM1Val v = new TM1Val(serv);

    defReq(Command, v, new TM1Val(pattern), new TM1Val(startRow), new TM1Val(bTraverseParents));

    if(v.isError()){
    	return 0;
    }

    return v.getInt();
  }

  public TM1Val getSubsetExpression() {
    TM1Val v = new TM1Val(serv);
    getProperty(TM1Properties.SubsetExpression, v);
    return v;
  }

  /**
   * The result value is dropped, so the caller gets no outcome back.
   */
  public void setSubsetExpression(String expression) {
    TM1Val v = new TM1Val(serv);
    setProperty(TM1Properties.SubsetExpression, v, new TM1Val(expression));
  }

  public TM1Val sortByIndex(boolean bConsolidationOnly) {
    int Command = TM1FnCodes.SubsetSortByIndex;
    TM1Val v = new TM1Val(serv);

    defReq(Command, v, new TM1Val(bConsolidationOnly));
    if (v.isError()) {

    }
    return v;
  }

  /**
   * Returns false both on an error result and when the server answers false;
   * insertDescendentsOfSelection works the same way.
   */
  public boolean deleteChildrenOfSelection(){
    int Command = TM1FnCodes.SubsetSelectionDeleteChildren;
    TM1Val v = new TM1Val(serv);

    defReq(Command, v);
    if(v.isError()){
    	return false;
    }
    return v.getBoolean();
  }
  public boolean insertDescendentsOfSelection() {
    int Command = TM1FnCodes.SubsetSelectionInsertDescendents;
    TM1Val v = new TM1Val(serv);

    defReq(Command, v);
    if(v.isError()){
    	return false;
    }
    return v.getBoolean();
  }

  /**
   * Same layout as duplicate but with the check code; the result subset is returned typed as
   * TM1Val.
   */
  public TM1Val validateForRegistration(){
    TM1Val arr = TM1Val.makeArrayVal(3);
    TM1Subset result = new TM1Subset(serv);
    arr.addToArray(0, new TM1Val(TM1FnCodes.SubsetCheck));
    arr.addToArray(1, this);
    arr.addToArray(2, result);
    serv.deferredRequest(arr);
    return result;
  }
  /**
   * Reads the pseudo-element property into a new element handle.
   */
  public TM1Element createUDC() {
    TM1Element elem = new TM1Element(serv);
    getProperty(TM1Properties.SubsetPseudoelement, elem);
    return elem;
  }

  public TM1Val getRootElements() {
    int Command = TM1FnCodes.SubsetRootElementsGet;
    TM1Val v = new TM1Val(serv);
    defReq(Command, v);
    return v;
  }

  /**
   * The receiving subset is not part of this request. Only the source and new subsets go in,
   * followed by the result value, which is appended with the index-free addToArray.
   */
  public TM1Val setSubsetBasis(TM1Subset srcSubSet, TM1Subset newSubSet) {
  	TM1Val arr = TM1Val.makeArrayVal(4);
    TM1Val v = new TM1Val(serv);
    arr.addToArray(0, new TM1Val(TM1FnCodes.SubsetBasisSet));
    arr.addToArray(1, srcSubSet);
    arr.addToArray(2, newSubSet);
    arr.addToArray(v);
    serv.deferredRequest(arr);
    return v;
  }

}
