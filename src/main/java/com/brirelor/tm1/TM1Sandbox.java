/*
 * Client-side handle for a server sandbox. Each operation creates a result value bound to the same
 * server, passes it with a function code and arguments to defReq, and returns it. The active flag
 * lives only on this object, and no shown method sends it to the server. merge alone inspects its
 * result, turning error values and non-success XML status replies into RuntimeExceptions.
 */
package com.brirelor.tm1;

public class TM1Sandbox extends TM1Object {
  /**
   * Set by callers; Init resets it to false in every constructor.
   */
  private boolean m_bSetAsActive;

  private static final String XML_RETURN_STATUS_BEGIN_TAG = "<return_status>";
  private static final String XML_RETURN_STATUS_END_TAG = "</return_status>";
  private static final String XML_ERROR_STRING_BEGIN_TAG = "<error_string>";
  private static final String XML_ERROR_STRING_END_TAG = "</error_string>";

  public TM1Sandbox(TM1Server serv){
    super(serv);
    Init();
  }
  public TM1Sandbox(int ival, int type, boolean error) {
    super(ival, type, error);
    Init();
  }

  public TM1Sandbox(String sSandboxName){
    Init();
  }

  private void Init(){
    m_bSetAsActive = false;
  }

  public void setIsActive(boolean sandboxSetAsActive) {
    m_bSetAsActive = sandboxSetAsActive;
  }

  public boolean getIsActive() {
    return m_bSetAsActive;
  }

  public TM1Val load(){
  	TM1Val val = new TM1Val(serv);
  	defReq(TM1FnCodes.ServerSandboxLoad, val);
  	return val;
  }

  /**
   * The new sandbox shares this sandbox's server and is the result slot of the clone request.
   */
  public TM1Sandbox clone(String sName){
    TM1Sandbox sandbox = new TM1Sandbox(serv);
    defReq(TM1FnCodes.ServerSandboxClone, sandbox, new TM1Val(sName));
    return sandbox;
  }

  public TM1Val delete() {
    return privateDelete();
  }

  public TM1Val saveSession(){
    TM1Val v = new TM1Val(serv);
    defReq(TM1FnCodes.ServerSandboxSessionSave, v);
    return v;
  }
  public TM1Val discard(){
    TM1Val v = new TM1Val(serv);
    defReq(TM1FnCodes.ServerSandboxSessionDiscard, v);
    return v;
  }

  /**
   * A null commit id becomes NullObject; the last two arguments are always NullObject and an empty
   * array value.
   */
  public TM1Val mergeQ(TM1Val commitId, int i){
    TM1Val v = new TM1Val(serv);
    defReq(TM1FnCodes.ServerSandboxMergeQ, v, (commitId!=null ? commitId : NullObject), new TM1Val(i), NullObject, TM1Val.makeArrayVal(0));
    return v;
  }

  public boolean merge(TM1Val commitId, int i) {
    TM1Val v = new TM1Val(serv);
    // With no commit id, a fresh TM1Object takes that argument position instead of null.
    if(null == commitId)
      defReq(TM1FnCodes.ServerSandboxMerge, v, new TM1Object(), new TM1Val(i));
    else
      defReq(TM1FnCodes.ServerSandboxMerge, v, commitId, new TM1Val(i));

    // Errors surface as code)message, so code 5 with message m gives "5)m".
    if (v.isError()) {
      throw new RuntimeException(v.getErrorCode() + ")" + v.getErrorMessage());
    }
    // type 2: string result holding the XML status reply
    if (v.getType() == TM1ValType.STRING){
      int nStatus = GetXMLStatus(v.getString());
      // Any other status, including the 0 that GetXMLStatus gives for a missing or unreadable tag,
      // throws with that status and the error-tag text, which may be null.
      if(1 /*SUCCESS*/ == nStatus){
        return true;
      }
      else{
        throw new RuntimeException(nStatus + ")" + GetXMLErrorString(v.getString()));
      }
    }
    throw new RuntimeException("Unknown Error");
  }

  /**
   * Reads only the one character after the opening tag, so "x<return_status>1</return_status>"
   * gives 1, and a two-digit status gives just its first digit. Returns 0 when the tag is absent
   * or is followed by a non-digit.
   */
  private static int GetXMLStatus(String s){
    int nStatus = 0;
    int nPos = s.indexOf(XML_RETURN_STATUS_BEGIN_TAG);
    if(nPos >= 0){
      try{
        nStatus = Integer.parseInt(s.substring(nPos + XML_RETURN_STATUS_BEGIN_TAG.length(),
            nPos + XML_RETURN_STATUS_BEGIN_TAG.length() + 1));
      }
      catch (Exception e) {
        nStatus = 0;
      }
    }
    return nStatus;
  }

  /**
   * Takes the text from the first opening tag to the last closing tag:
   * "<error_string>bad</error_string>" gives end 17, length 17 - 0 - 14 = 3, so "bad". An empty
   * message or a missing tag gives null.
   */
  private static String GetXMLErrorString(String s){
    int nStartPos = s.indexOf(XML_ERROR_STRING_BEGIN_TAG);
    int nEndPos = s.lastIndexOf(XML_ERROR_STRING_END_TAG);
    int nLen = nEndPos - nStartPos - XML_ERROR_STRING_BEGIN_TAG.length();
    if(nStartPos > -1 && nLen > 0){
      return s.substring(nStartPos + XML_ERROR_STRING_BEGIN_TAG.length(), nEndPos);
    }
    return null;
  }

  public TM1Val discardAllChanges(){
    TM1Val v = new TM1Val(serv);
    defReq(TM1FnCodes.ServerSandboxDiscardAllChanges, v);
    return v;
  }
  public TM1Val unload(){
    TM1Val v = new TM1Val(serv);
    defReq(TM1FnCodes.ServerSandboxUnload, v);
    return v;
  }

  public String getSandboxName(){
  	return getName().getString();
  }
}
