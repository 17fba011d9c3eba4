// Stand-in for the MX framework's outside code, written for this project from its callers.
package com.symbol.mxmf;

interface IMxFrameworkService {
    String processXmlRequest(String sRequest, in Map mapExtra);
    String processXML(String sRequest);
}
