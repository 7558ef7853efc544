/*
 * Grouping key for report subtotals whose identity rests on id alone. equals and hashCode look
 * only at id, so groups with different titles or parents but the same id fall into the same map
 * slot; a null id hashes to 0.
 */
package ru.dalretra.android.suggest.report;

import ru.dalretra.android.support.ZenUtils;

public class Group {
    public String id;
    public String title;
    public String icon;
    public boolean budgetIncome=true;
    public boolean budgetOutcome=true;
    public Group parent;
    protected Group(){

    }
    /**
     * Copies id, title, both budget flags and the parent reference.
     */
    public Group(Group another){
        this.id=another.id;
        this.title=another.title;
        this.budgetIncome=another.budgetIncome;
        this.budgetOutcome=another.budgetOutcome;
        this.parent=another.parent;
    }


    @Override
    public int hashCode() {
        return this.id==null?0:this.id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Group?ZenUtils.objectEqual(id,((Group)o).id):false;
    }
    @Override
    public String toString(){
        return title;
    }
}
