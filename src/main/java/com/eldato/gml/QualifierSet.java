/*
 * Holds one to three qualifier strings and checks whether a given group contains all of them.
 */
package com.eldato.gml;

public class QualifierSet
{
    private String[] qualifiers;

    public QualifierSet(String qualifier)
    {
        qualifiers = new String[] { qualifier };
    }

    public QualifierSet(String qualifierA, String qualifierB)
    {
        qualifiers = new String[] { qualifierA, qualifierB };
    }

    public QualifierSet(String qualifierA, String qualifierB, String qualifierC)
    {
        qualifiers = new String[] { qualifierA, qualifierB, qualifierC };
    }

    /**
     * This is a subset test: {"land", "large"} against ["large", "land", "night"] is true, but
     * against ["land"] it is false. An empty group is always false, because the set holds at least
     * one qualifier.
     */
    public boolean hasAllQualifiers(String[] qualifierGroup)
    {
        boolean hasAll = true;

        // Check each of our current qualifiers against qualifierGroup.
        for(String testQualifier : qualifiers) {

            boolean groupContains = false;

            // Test testQualifier against qualifierGroup
            for(String testInGroup : qualifierGroup) {
                if(testInGroup.equals(testQualifier)) {
                    groupContains = true;
                    break;
                }
            }

            if(!groupContains) {
                hasAll = false;
                break;
            }
        }

        return hasAll;
    }
}
