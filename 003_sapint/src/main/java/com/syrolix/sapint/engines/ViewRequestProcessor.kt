package com.syrolix.sapint.engines

import com.syrolix.sapint.core.Call
import com.syrolix.sapint.endpoints.ItemEndpointSpec
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.query.impl.ItemQueryImpl
import com.syrolix.sapint.viewmapping.ModelSpec
import com.syrolix.sapint.viewmapping.Projection
import com.syrolix.sapint.viewmapping.ViewSpec
import org.slf4j.LoggerFactory
import org.springframework.stereotype.Component

/** Set up view context for the query */
@Component
class ViewRequestProcessor: RequestProcessor {

    val VIEW = "_view"
    val PROJECTION = "_projection"

    val log = LoggerFactory.getLogger(ViewRequestProcessor::class.java)

    /**
     * Order 20 sits below the 50 or 60 of the other processors; the sort processor reads
     * query.view and returns early when it is null.
     */
    private val order = 20

    override fun getOrder() = order

    override fun process(call: Call, query: Query): Query {
        val request = call.request
        val endpointSpec = call.endpointSpec
        // An unrecognised _view name is left unconsumed and query.view stays as it was, skipping
        // the defaults below.
        if (request.hasAvailableParameter(VIEW)) {
            val viewName = request.get(VIEW)!!.first()
            val viewDef = endpointSpec.view(viewName)
            if (viewDef != null) {
                request.consume(VIEW)
                query.view = viewDef.getView(call.api)
            }
        } else {
            val defaultViewDef = endpointSpec.view()
            if (defaultViewDef != null) {
                query.view = defaultViewDef.getView(call.api)
            } else {
                val configs = call.api.configs
                // The first lookup is for the config named defaultModelSpec.
                val defName = "default" + ModelSpec::class.simpleName
                var model = configs.getAs(defName, ModelSpec::class) ?:
                    // fall back to a bean of that name, then to the first ModelSpec config
                    try {
                        configs.applicationContext.getBean(defName, ModelSpec::class.java)
                    } catch (e: Exception) { null } ?:
                    configs.getFirst(ModelSpec::class)

                // Without any ModelSpec an empty one is used, so query.view is never null after
                // this branch.
                if (model != null ) {
                    query.view = ViewSpec(model)
                } else {
                    query.view  = ViewSpec(ModelSpec())  // empty default
                }
            }
        }

        if (request.hasAvailableParameter(PROJECTION)) {
            // Projection needs a view with a defined class spec; without one the parameter is only
            // logged.
            if (query.view?.view != null) {
                val projection = Projection(request.get(PROJECTION)!!.first())
                val viewSpec = if (query.view?.view == null) null else query.view?.view!!.project(query.view?.context as ModelSpec, projection)
                // The projected view keeps the original context.
                query.view = ViewSpec(query.view?.context!!, viewSpec)
                // As with geometry fetch, a projected item response turns off describe for this
                // query.
                if (call.endpointSpec is ItemEndpointSpec) {
                    (query as ItemQueryImpl).describe = false
                }
            } else {
                log.warn("Parameter '$PROJECTION' ignored because the view does not have a defined class spec")
            }
            // Consumed whether or not the projection was applied.
            request.consume(PROJECTION)
        }

        return query
    }

}
