/*
 * Orders footer items by URL length, longest first, for sorting lists of FooterResItem.
 */
package com.norratro.sns;

import java.util.Comparator;

class FooterUrlLengthComparator
    implements Comparator
{
    final SNSView snsView;

    FooterUrlLengthComparator(SNSView snsView)
    {
        this.snsView = snsView;
    }

    public int compareByUrlLength(FooterResItem item1, FooterResItem item2)
    {
        // The negated difference puts longer URLs first: lengths 10 and 4 give -6, so the
        // 10-character URL sorts ahead.
        return -(item1.getUrl().length() - item2.getUrl().length());
    }

    @Override
    public int compare(Object object1, Object object2)
    {
        return compareByUrlLength((FooterResItem) object1, (FooterResItem) object2);
    }
}
