package com.syrolix.sapint.endpoints

import com.syrolix.storage.Source
import com.syrolix.storage.Store
import com.syrolix.webapi.dispatch.TemplateSet
import org.springframework.stereotype.Component

@Component
class EndpointStore(source: Source<out EndpointSpec>)
    : Store<EndpointSpec>(source)
{
    private val endpointTemplateLookup = TemplateSet<EndpointSpec>()

    /**
     * Indexes the specs present at start by URL template. Specs with no url stay in the store but
     * are never matched by template.
     */
    init {
        asMap().forEach { (_, spec) ->
            if (spec.url != null) {
                endpointTemplateLookup.register(spec.url, spec)
            }
        }
    }

    fun templates(): TemplateSet<EndpointSpec> {
        return endpointTemplateLookup
    }

    /**
     * Unregistering first makes the new record replace the old entry under the same URL.
     */
    override fun upsert(record: EndpointSpec) {
        super.upsert(record)
        if (record.url != null) {
            endpointTemplateLookup.unregister(record.url)
            endpointTemplateLookup.register(record.url, record)
        }
    }

    override fun delete(record: EndpointSpec) {
        super.delete(record)
        endpointTemplateLookup.unregister(record.url)
    }
}
