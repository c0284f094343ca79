<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<html><body>
<h2>Title transfer: the connection</h2>
<jsp:include page="titletransfer-connections.jsp"/>
<a href="${pageContext.request.contextPath}/search/changeoftitlesearch/changeoftitle-newform/${fn:substringAfter(requestScope['javax.servlet.forward.request_uri'], 'viewdetails/')}">Apply for title transfer</a>
</body></html>
