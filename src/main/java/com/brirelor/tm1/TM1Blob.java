package com.brirelor.tm1;

import java.util.ArrayList;

/**  
 * Blob object for storing and retrieving data. 
 */
public class TM1Blob extends TM1Object {

	/**
	 * Chunk size in bytes for reads and for writes to servers older than 8.4.4.
	 */
	private static int MAX_STR_LEN = 250;
	/**
	 * At most this many deferred chunk requests are queued before their results are collected.
	 */
	private static int BLOB_QUEUE_SIZE = 10;
	/**
	 * Per-element chunk size for writes to servers from 8.4.4 on.
	 */
	private static int BLOB_CHUNK_SIZE = 65535;

	TM1Blob(TM1Server serv){
		super(serv);
	}
	TM1Blob(int ival, int type, boolean error){
		super(ival, type, error);
	}
	
	/** 
	 * Opens a blob for reading or writing. 
	 */
	public TM1Val open(){
		int request = TM1FnCodes.BlobOpen;
		TM1Val result = new TM1Val(serv);
		defReq(request, result);
		return result;
	}

	/** 
	 *	Closes data blob writing or reading. 
	 */
	public TM1Val close(){
		int request = TM1FnCodes.BlobClose;
		TM1Val result = new TM1Val(serv);
		defReq(request, result);
		return result;
	}

	/** 
	 * Deletes a transient server-side file associated with the blob. 
	 */
	public TM1Val deleteFile(){
		TM1Val tmpVal = TM1Val.makeArrayVal(3);
		TM1Val result = new TM1Val(serv);
		int request = TM1FnCodes.ObjectFileDelete;
		tmpVal.addToArray(0, new TM1Val(request));
		tmpVal.addToArray(1, this);
		tmpVal.addToArray(2, result);
		serv.deferredRequest(tmpVal);
		return result;
	}

	/** 
	 * Retrieves data into a blob from server-side.
	 */
	public int get(int index, int len, ArrayList<Object> bits){
		int rc = 0;
		int request = TM1FnCodes.BlobStringGet;
		// Round up to whole chunks, e.g. len 600 gives 250, 250 and 100, so three chunks.
		int numChunks = len / MAX_STR_LEN;
		int startPos = index, totLen = len;
		if ((len % MAX_STR_LEN) > 0){
			numChunks++;
		}

		int lNumVals = 0;
		// At most BLOB_QUEUE_SIZE slots are ever filled, because the batch is drained as soon as
		// lNumVals reaches it.
		TM1Val[] pArry = new TM1Val[BLOB_QUEUE_SIZE + 1];
		for(int i = 0; i < numChunks; i++){
			int actualLen;
			if (totLen > MAX_STR_LEN){
				actualLen = MAX_STR_LEN;
			}
			else{
				actualLen = totLen;
			}
			pArry[lNumVals] = new TM1Val(serv);
			defReq(request, pArry[lNumVals++], new TM1Val(startPos), new TM1Val(actualLen));

			totLen -= actualLen;
			startPos += actualLen;

			// check if we need to update buffer
			if (BLOB_QUEUE_SIZE == lNumVals){
				rc += updateStrBuffer(pArry, bits, lNumVals);
				lNumVals = 0;
			}
		}
		// Drain the last partial batch; with lNumVals 0 this adds nothing.
		rc += updateStrBuffer(pArry, bits, lNumVals);

		return rc;
	}

	/**
	 * Returns the bytes appended to bits. Chunks that failed or returned null are skipped and not
	 * counted.
	 */
	private int updateStrBuffer(TM1Val[] pArry, ArrayList<Object> bits, int lNumVals){
	// updateStrBuffer only used by get
	int bufferLength = 0;
	for(int iSubIdx=0; iSubIdx < lNumVals; iSubIdx++){
		// A pending value has no data until the deferred requests are sent.
		if (pArry[iSubIdx].isPending()){
			serv.flushDeferredRequestsForBlob();
		}
		if (false == pArry[iSubIdx].isError()){
			byte[] tempBuff = pArry[iSubIdx].getBytes();
			if (tempBuff != null){
				bufferLength += tempBuff.length;
				bits.add(tempBuff);
			}
		}
	}
	return bufferLength;
	}

	/** 
	 * Writes the contents of a local blob to the server-side file that is associated with the blob.
	 */
	public int put(int index, int len, byte[] bit){
		// Older servers only take 250-byte pieces, one request each; newer ones take every chunk
		// in a single request.
		if(getServer().versionIsLess("8.4.4") ){
			return put_old(index, len, bit);
		}else{
			return put_new(index, len, bit);
		}
	}

	private int put_new(int index, int len, byte[] bit){
		int request = TM1FnCodes.BlobStringPut;
		TM1Val pRc = new TM1Val(serv);
		byte[] tmpStr;
		int totalSentSoFar = 0;

		// For example, len 150000 gives two 65535-byte chunks and a 18930-byte remainder, so three
		// chunks.
		int numChunks = len/BLOB_CHUNK_SIZE;
		int rem = len % BLOB_CHUNK_SIZE;
		if (rem > 0){
			numChunks++;
		}
		TM1Val paramArry = TM1Val.makeArrayVal(numChunks);

		for(int i = 0; i < numChunks; i++){
			// Each chunk gets its own buffer, as the values keep them; a short last chunk is sized
			// to rem.
			if (i == numChunks -1 && rem >0){
				tmpStr = new byte[rem];
				System.arraycopy(bit, totalSentSoFar, tmpStr, 0, rem);
			}
			else{
				tmpStr = new byte[BLOB_CHUNK_SIZE];
				System.arraycopy(bit, totalSentSoFar, tmpStr, 0, BLOB_CHUNK_SIZE);
				totalSentSoFar += BLOB_CHUNK_SIZE;
			}
			paramArry.addToArray(new TM1Val(tmpStr));
		}
		TM1Val lenVal = new TM1Val(len);
		// defer the request
		defReq(request, pRc, new TM1Val(index), lenVal, paramArry);
		// On error report 0 bytes written, otherwise the count returned by the server.
		if(pRc.isError()){
			return 0;
		}
		else{
			return pRc.getInt();
		}
	}

	/**
	 * Same batching as get(); actuallen holds the blob offset of the next chunk, starting at
	 * index.
	 */
	private int put_old(int index, int len, byte[] bit){
		int rc = 0;
		int request = TM1FnCodes.BlobStringPut;
		int numChunks = len/MAX_STR_LEN; 
		int actuallen = index, totLen = len; 
		if ((len % MAX_STR_LEN) > 0){
			numChunks++;
		}

		int lNumVals = 0;
		TM1Val[] pArry = new TM1Val[BLOB_QUEUE_SIZE + 1];
		for(int i = 0; i < numChunks; i++){
			int iChunkLen;
			TM1Val pRc;
			byte[] tmpVal;

			if (totLen > MAX_STR_LEN){
				iChunkLen = MAX_STR_LEN;
			}
			else{
				iChunkLen = totLen;
			}

			pArry[lNumVals] = new TM1Val(serv);
			tmpVal = new byte[iChunkLen];
			try{
				System.arraycopy(bit, actuallen - index, tmpVal, 0, iChunkLen);
			}catch (Exception e) {
				// the caller's array ends before len: what was sent so far is counted
				break;
			}
			pRc = new TM1Val(tmpVal);

			defReq(request, pArry[lNumVals++], new TM1Val(actuallen), pRc);

			totLen -= iChunkLen;
			actuallen += iChunkLen;

			// check if we need to update buffer
			if (BLOB_QUEUE_SIZE == lNumVals){
				rc += checkReturnsForError(pArry, lNumVals);
				lNumVals = 0;
			}
		}
		rc += checkReturnsForError(pArry, lNumVals);
		return rc;
	}

	/**
	 * Sums the byte counts reported by each request; failed requests add nothing.
	 */
	private int checkReturnsForError(TM1Val[] pArry, int lNumVals){
		int bytesWritten = 0;
		for(int j = 0; j < lNumVals; j++){
			if (false == pArry[j].isError()){
				bytesWritten += pArry[j].getInt();
			}
		}
		return bytesWritten;
	}

	/** 
	 * Gets the size of the blob. 
	 * @return TM1Val 
	 */
	public TM1Val getSize(){
		TM1Val result = new TM1Val(serv);
		this.getProperty(TM1Properties.BlobSize, result);
		return result;
	}

	/**
	 * Appends every non-error chunk to seg in request order and returns their total length.
	 */
	private int blobResolveValsGet(TM1Val[] pArry, ArrayList seg, int lNumVals){
		int totLength = 0;
		for(int iSubIdx = 0; iSubIdx < lNumVals; iSubIdx++){
			if (pArry[iSubIdx].pendingVal){
				serv.flushDeferredRequestsForBlob();
			}
			if (false == pArry[iSubIdx].isError()){
				byte[] bb = pArry[iSubIdx].getBytes();
				totLength +=  bb == null ? 0 : bb.length;
				seg.add(bb);
			}

		}
		return totLength;
	}

	public byte[] getBytes(int index, int len){
		int totLen = 0;
		int request = TM1FnCodes.BlobStringGet;
		ArrayList seg;
		seg = new ArrayList<Object>();

		int numChunks = len / MAX_STR_LEN;
		int startPos = index, totBufLen = len; 

		if ((len % MAX_STR_LEN) > 0){
			numChunks++;
		}

		int lNumVals = 0;
		TM1Val[] pArry = new TM1Val[BLOB_QUEUE_SIZE + 1];

		for(int i = 0; i < numChunks; i++){
			int actualLen;
			if (totBufLen > MAX_STR_LEN){
				actualLen = MAX_STR_LEN;
			}
			else{
				actualLen = totBufLen;
			}

			pArry[lNumVals] = new TM1Val(serv);
			defReq(request, pArry[lNumVals++], new TM1Val(startPos), new TM1Val(actualLen));

			totBufLen -= actualLen;
			startPos += actualLen;

			// check if we need to update buffer
			if (BLOB_QUEUE_SIZE == lNumVals){
				totLen += blobResolveValsGet(pArry, seg, lNumVals);
				lNumVals = 0;
			}
		}
		totLen += blobResolveValsGet(pArry, seg, lNumVals);

		// Sized from the summed chunk lengths, so failed chunks shorten the result rather than
		// leave gaps.
		byte[] total = new byte[totLen];
		byte[] seg2;
		int ndx = 0;
		for(int cont = 0; cont < seg.size(); cont++){
			seg2 = (byte[]) seg.get(cont);
			if(seg2 != null){
				System.arraycopy(seg2, 0, total, ndx, seg2.length);
				ndx = ndx + seg2.length;
			}
		}
		return total;
	}
	/** 
	 * Retrieves data into a blob from server-side and returns it as a standard string. 
	 */
	@Override
	public String getString(){
		// Reads the size first so the whole blob is fetched; returns null if that fails.
		TM1Val result = getSize();
		if (result.isError()){
			return null;
		}
		else{
			return GetString(0, result.getInt());
		}

	}

	/** 
	 * Retrieves data into a blob from server-side and returns it as a standard string. 
	 */
	public String GetString(int index, int len){
		byte[] bb = getBytes(index, len);
		if(bb == null) {
			return null;
		}else{
			// Decoded with the platform default charset.
			return new String(bb);
		}
	}

	/** 
	 * Writes data to the server-side file that is associated with the blob. 
	 */
	public int put(String bit){
		// len is a character count; the number of bytes sent can differ after encoding.
		return put(0, bit.length(), bit);
	}
	/** 
	 * Writes data to the server-side file that is associated with the blob. 
	 */
	public int put(int index, int len, String bit){
		if(serv.versionIsLess("8.4.4")){
			return put_old(index, len, bit);
		}else{
			return put_new(index, len, bit);
		}
	}

	private int put_new(int index, int len, String bit){
		// index and len select characters from bit; the encoded bytes are written from blob offset
		// 0.
		byte[] byteString = bit.substring(index, index + len).getBytes();
		return put_new(0, byteString.length, byteString);
	}

	private int put_old(int index, int len, String bit){
		byte[] byteString = bit.substring(index, index + len).getBytes();
		return put_old(0, byteString.length, byteString);
	}

	/** 
	 * Retrieves the whole blob from server-side and returns it as a byte array. 
	 */
	@Override
	public byte[] getBytes(){
		TM1Val vSize = getSize();
		if (vSize.isError()){
			return null;
		}
		else{
			return getBytes(0, vSize.getInt());
		}
	}
}
