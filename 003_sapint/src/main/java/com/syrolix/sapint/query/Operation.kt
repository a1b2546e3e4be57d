package com.syrolix.sapint.query

import org.apache.jena.arq.querybuilder.ExprFactory
import org.apache.jena.sparql.expr.Expr

/**
 * Comparison of a filtered value with the value sought.
 */
enum class Operation {
    EQ, LT, LTE, GT, GTE;

    /**
     * The SPARQL comparison of two terms, e.g. LT gives `?x < value`.
     */
    fun asExprBuilder(): (Any, Any) -> Expr {
        val f = ExprFactory()
        return when (this) {
            EQ -> f::eq
            LT -> f::lt
            LTE -> f::le
            GT -> f::gt
            GTE -> f::ge
        }
    }
}
