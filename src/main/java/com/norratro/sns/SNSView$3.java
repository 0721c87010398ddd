package com.norratro.sns;

import java.util.Comparator;

/**
 * Orders footer items by descending URL length; for lengths 12 and 30, the 30-character item comes
 * first.
 */
class SNSView$3
    implements Comparator
{
    final SNSView this$0;

    SNSView$3(SNSView snsview)
    {
        this.this$0 = snsview;
    }

    public int compareByUrlLength(FooterResItem footeritem, FooterResItem footeritem1)
    {
        return -(footeritem.getUrl().length() - footeritem1.getUrl().length());
    }

    @Override
    public int compare(Object obj,Object obj1)
    {
        return compareByUrlLength((FooterResItem)obj, (FooterResItem)obj1);
    }
}
