/*
 * Wraps an input stream and reports an approximate progress fraction to an optional listener on
 * each bulk read. A counter steps up by one per read until it reaches the expected total, then
 * steps down to zero, and keeps bouncing between the two. The expected total for a source name is
 * the read count saved when an earlier stream of that name was closed, or 50 if none was saved.
 * Closing saves this stream's count for the next stream and notifies the listener.
 */
package com.eldato.cnf.xml.reader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ProgressFilterInputStream extends FilterInputStream {
	private String sourceName;
	private XMLParseProgressListener listener;
	private boolean forward=true;
	/**
	 * Overwritten in the constructor, so the 50 here never takes effect.
	 */
	private float total=50;
	private int readCount;
	private float progress;
	/**
	 * One table shared by every instance and kept for the life of the class. A later stream for
	 * the same source name starts with the count saved here as its total.
	 */
	private static final HashMap<String, Integer> savedCounts=new HashMap<>();
	
	public ProgressFilterInputStream(InputStream wrapped,XMLParseProgressListener listener,String sourceName) {
		super(wrapped);
		// Total comes from the last close of a stream with this name. For example, if an earlier
		// parse took 120 reads, the bar now runs 0 to 120 instead of 0 to 50.
		this.total=lookupTotal(sourceName);
		this.listener=listener;
		this.sourceName=sourceName;
	}
	
	private float lookupTotal(String sourceName){
		if(savedCounts.containsKey(sourceName)){
			return (float) savedCounts.get(sourceName);
		}
		else{
			return (float) 50.0;
		}
	}
	/**
	 * moves progress +|- 1
	 * if progress = total or 0 change direction
	 * set listener with % complete
	 */
	private void advance(){
		readCount++;
		if(forward){
			this.progress+=1;
		}else{
			this.progress-=1;
		}
		// With total 50, progress climbs 1 to 50, reverses at 50, falls to 0 and reverses again.
		// The fraction therefore goes up and back down instead of staying at 1.
		if(this.progress==this.total||this.progress==0){
			forward=!forward;
		}
		float percent = this.progress/this.total;
		if(this.listener!=null){
			this.listener.onXMLParseProgress(percent);
		}
	}
	/* 
	 * saves count in static table by sourceName
	 * notify listener of close
	 */
	@Override
	public void close() throws IOException {
		// The count is saved before the listener is told and before the wrapped stream closes. It
		// counts bulk reads, not bytes.
		savedCounts.put(sourceName, readCount);
		if(this.listener!=null){
			this.listener.onXMLParseClose();
		}
		super.close();
	}
	
	/**
	 * FilterInputStream.read(byte[]) calls this method, so it is counted too. The single-byte
	 * read() is not overridden and does not advance progress.
	 */
	@Override
	public int read(byte[] b, int off, int len)throws IOException {
		advance();
		return super.read(b, off, len);
	}
}
