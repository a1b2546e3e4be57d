package com.syrolix.sapint.viewmapping

import org.apache.jena.arq.querybuilder.AbstractQueryBuilder
import org.apache.jena.arq.querybuilder.DescribeBuilder
import org.apache.jena.arq.querybuilder.SelectBuilder
import org.apache.jena.arq.querybuilder.clauses.WhereClause
import org.apache.jena.graph.Triple
import org.apache.jena.sparql.core.Var
import org.apache.jena.sparql.expr.Expr

/*
 * The builder calls of ClassSpec and PropertySpec on any query builder. A select or describe
 * builder keeps the variables it returns; any other builder (a WhereBuilder for an OPTIONAL or
 * UNION block) records them as its VALUES variables, which the caller then copies outwards.
 */

fun AbstractQueryBuilder<*>.addVar(v: Any): AbstractQueryBuilder<*> = when (this) {
    is SelectBuilder -> addVar(v)
    is DescribeBuilder -> addVar(v)
    else -> addValueVar(v)
}

fun AbstractQueryBuilder<*>.vars(): List<Var> = when (this) {
    is SelectBuilder -> vars
    is DescribeBuilder -> vars
    else -> valuesVars
}

fun AbstractQueryBuilder<*>.addWhere(t: Triple) = (this as WhereClause<*>).addWhere(t)

fun AbstractQueryBuilder<*>.addOptional(b: AbstractQueryBuilder<*>) = (this as WhereClause<*>).addOptional(b)

fun AbstractQueryBuilder<*>.addFilter(e: Expr) = (this as WhereClause<*>).addFilter(e)
