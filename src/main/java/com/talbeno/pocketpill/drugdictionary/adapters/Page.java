/*
 * Holds one page of query results together with its page index, its page size and the total record
 * count across all pages. The values are stored as given, and nothing checks them against each
 * other or against the size of the list. GroupsAdapter builds one per fetch and reads only its
 * elements.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import java.util.List;

// Holder class for a paginated List
public class Page<T> {

  private List<T> elements;
  private long pageNum;
  private long pageSize;
  /**
   * The total across all pages, not the number of elements in this page.
   */
  private long totalNoOfRecords;

  public Page(long pageNum, long pageSize, long totalNoOfRecords, List<T> elements) {
    setPageNum( pageNum );
    setPageSize( pageSize );
    setTotalNoOfRecords( totalNoOfRecords );
    setElements( elements );
  }

  public List<T> getElements() {
    return elements;
  }

  public long getPageNum() {
    return pageNum;
  }

  public long getPageSize() {
    return pageSize;
  }

  public long getTotalNoOfRecords() {
    return totalNoOfRecords;
  }

  public void setElements(List<T> elements) {
    this.elements = elements;
  }

  public void setPageNum(long pageNum) {
    this.pageNum = pageNum;
  }

  public void setPageSize(long pageSize) {
    this.pageSize = pageSize;
  }

  public void setTotalNoOfRecords(long totalNoOfRecords) {
    this.totalNoOfRecords = totalNoOfRecords;
  }

}
