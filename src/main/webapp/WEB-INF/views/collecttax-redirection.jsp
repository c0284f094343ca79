<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<spring:eval expression="@environment.getProperty('collection.url')" var="url"/>
<html><body>
<form method="post" action="${url}"><textarea name="collectxml" rows="12" cols="100" readonly><c:out value="${collectxml}"/></textarea>
<input type="submit" value="Pay in the collection system"/></form>
</body></html>
