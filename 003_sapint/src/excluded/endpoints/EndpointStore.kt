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
     * The URL of the record that this one replaces is unregistered first, so a changed or removed
     * URL no longer matches; unregistering the new URL makes the record replace any entry there.
     */
    override fun upsert(record: EndpointSpec) {
        asMap()[record.id()]?.url?.let { endpointTemplateLookup.unregister(it) }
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
