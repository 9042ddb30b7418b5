/*
 * Holds the paging counters of a list response and formats them as text.
 */
package cn.ralnodor.footballD.remote.pojo;

/*
Structure of the simple page content.
 */
public class PagePojo<T> {

    public Integer totalCount;
    public Integer currCount;
    public Integer totalPage;
    public Integer currPage;

    public PagePojo(){
        super();
    }

    @Override
    public String toString(){
        // Labels and values are joined with no separator; totals of 40 items in 4 pages give
        // "Page, totalCount40, currCount10, totalPage4, currPage1".
        return "Page, totalCount"+this.totalCount+", currCount"+this.currCount+", totalPage"
                +this.totalPage+", currPage"+this.currPage;
    }

}
