/*
 * Four fixed relations a guardian may have: father, mother, husband, or others.
 */
package org.almedor.infra.persistence.entity.enums;

public enum GuardianRelation {
    FATHER, MOTHER, HUSBAND, OTHERS
}
